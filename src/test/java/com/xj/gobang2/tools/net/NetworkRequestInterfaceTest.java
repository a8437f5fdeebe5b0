/*
 * Tests how NetworkRequestInterface turns server answers into callbacks. request sends a form
 * value holding a space and an ampersand to the given path, records each callback as a string in
 * outcomes, and waits until a new one appears. Array or single-object JSON becomes Bean lists, a
 * failure code reaches onAbnormal with the server's message, and unreadable JSON or no server at
 * all reaches onError.
 */
package com.xj.gobang2.tools.net;

import static org.junit.Assert.assertEquals;

import com.xj.gobang2.MyApplication;
import com.xj.gobang2.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetworkRequestInterfaceTest {

    private final List<String> outcomes = new ArrayList<>();

    private void request(String path) throws InterruptedException {
        NetworkRequestInterface.getInterface().setUrl(path, Bean.class)
                .addData("materialId", "7 & 8")
                .getState(new NetworkRequestInterface.State() {
                    @Override
                    public void onSuccess(ArrayList list) {
                        StringBuilder names = new StringBuilder("success");
                        // Each bean is read back by its name, so "success a b" means two beans
                        // came in order.
                        for (Object bean : list) names.append(' ').append(((Bean) bean).getMaterialName());
                        outcomes.add(names.toString());
                    }

                    @Override
                    public void onAbnormal(String code, String msg) {
                        outcomes.add(code + " " + msg);
                    }

                    @Override
                    public void onError() {
                        outcomes.add("error");
                    }
                }).requestData();
        int before = outcomes.size();
        TestServer.waitFor(() -> outcomes.size() > before);
    }

    @Test
    public void successGivesTheDataAsBeansFromAnArrayOrOneObject() throws Exception {
        try (TestServer server = new TestServer()) {
            server.on("/list", "[{\"materialName\":\"a\"},{\"materialName\":\"b\"}]").on("/one", "{\"materialName\":\"c\"}");
            request("/list");
            request("/one");
            assertEquals("[success a b, success c]", outcomes.toString());
            // The value arrives whole, so the ampersand was not taken as a field separator.
            assertEquals("7 & 8", server.form("/one").get("materialId"));
        }
    }

    @Test
    public void otherCodeIsAbnormalWithTheServersMessage() throws Exception {
        try (TestServer server = new TestServer()) {
            server.fail("/info", "500", "资源不存在");
            request("/info");
            assertEquals("[500 资源不存在]", outcomes.toString());
        }
    }

    @Test
    public void unreadableAnswerOrNoServerIsAnError() throws Exception {
        try (TestServer server = new TestServer()) {
            // The body is not valid JSON.
            server.on("/bad", "[{oops");
            request("/bad");
        }
        // The try block has closed the server, so this request finds nothing listening.
        request("/gone");
        assertEquals("[error, error]", outcomes.toString());
    }
}
