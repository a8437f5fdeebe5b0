# Stand-in for the com.xj.gobang2 app's backend, for local runs and tries.
# It is a sign-in and billing stand-in only: memberFlag stays "0", and the pay
# paths answer with order data only, never a paid state. State is in memory.
# Usage: python3 server.py [port]   (listens on 127.0.0.1, default port 8080)
import json, os, random, secrets, struct, sys, time, zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from threading import Lock
from urllib.parse import parse_qs

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "data.json"), encoding="utf-8") as f:
    DATA = json.load(f)
MATERIALS = {m["materialId"]: dict(m) for m in DATA["materials"]}
PLANS = {p["planId"]: p for p in DATA["plans"]}
URL_KEYS = ("materialCover", "materialPreview", "appDownloadUrl")
FILES = {d[k] for d in DATA["materials"] + [DATA["version"]] for k in URL_KEYS if k in d}
USERS, TOKENS, CODES = {}, {}, {}  # phone -> password, token -> phone, phone -> code
LOCK = Lock()


class Fail(Exception):
    def __init__(self, msg, code="500"):
        super().__init__(msg)
        self.msg, self.code = msg, code


def png(rgb):
    """A 16x16 PNG of one solid colour."""
    def chunk(kind, body):
        return struct.pack(">I", len(body)) + kind + body + struct.pack(">I", zlib.crc32(kind + body))
    raw = (b"\0" + bytes(rgb) * 16) * 16
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", 16, 16, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


def user_of(f):
    phone = TOKENS.get(f.get("app_sso_token", ""))
    if not phone:
        raise Fail("登录已失效")
    return phone


def control(f):
    return DATA["control"]


def privileges(f):
    return [{"content": c} for c in DATA["privileges"]]


def material_list(f):
    return [m for m in MATERIALS.values() if m["scenesAbbreviation"] == f.get("scenesAbbreviation")]


def material_info(f):
    with LOCK:
        m = MATERIALS.get(f.get("materialId", ""))
        if not m:
            raise Fail("资源不存在")
        m["materialClickVolume"] = str(int(m["materialClickVolume"]) + 1)
        return dict(m)


def send_code(f):
    phone = f.get("phonenumber", "")
    if not phone:
        raise Fail("请输入手机号")
    code = f"{random.randint(0, 999999):06d}"
    CODES[phone] = code
    print(f"验证码 {phone}: {code}", flush=True)
    return []


def register(f):
    phone, pw = f.get("phonenumber", ""), f.get("password", "")
    with LOCK:
        if not phone or not pw:
            raise Fail("手机号和密码不能为空")
        if phone in USERS:
            raise Fail("该手机号已注册")
        if pw != f.get("repassword"):
            raise Fail("两次密码不一致")
        USERS[phone] = pw
    return []


def login(f):
    phone = f.get("phonenumber", "")
    if not phone or USERS.get(phone) != f.get("password"):
        raise Fail("账号或密码错误")
    token = secrets.token_hex(16)
    TOKENS[token] = phone
    return {"app_sso_token": token}


def member_info(f):
    phone = user_of(f)
    return {"userName": phone, "memberFlag": "0", "vipExpirationTime": "未开通", "phonenumber": phone}


def forget_password(f):
    phone, pw, code = f.get("phonenumber", ""), f.get("password", ""), f.get("code", "")
    with LOCK:
        if phone not in USERS:
            raise Fail("该手机号未注册")
        if not code or CODES.get(phone) != code:
            raise Fail("验证码错误")
        if not pw:
            raise Fail("密码不能为空")
        USERS[phone] = pw
        del CODES[phone]
    return []


def logout(f):
    TOKENS.pop(f.get("app_sso_token", ""), None)
    return []


def plans(f):
    return DATA["plans"]


def order(f):
    user_of(f)
    plan = PLANS.get(f.get("planId", ""))
    if not plan:
        raise Fail("套餐不存在")
    return plan, time.strftime("%Y%m%d%H%M%S") + f"{random.randint(0, 9999):04d}"


def ali_pay(f):
    plan, no = order(f)
    biz = json.dumps({"out_trade_no": no, "total_amount": plan["actualPrice"],
                      "subject": plan["planName"]}, ensure_ascii=False)
    return {"payBody": f"app_id=stub&method=alipay.trade.app.pay&biz_content={biz}&sign=stub"}


def wx_pay(f):
    plan, no = order(f)
    return {"appid": "wxstub", "partnerid": "stub", "prepayid": "wx" + no,
            "noncestr": secrets.token_hex(8), "timestamp": str(int(time.time())), "sign": "stub"}


ROUTES = {
    "/app/resources/appOpenScreenDataReport": lambda f: [],
    "/app/resources/getAppControlInfo": control,
    "/app/resources/getMemberJurisdiction": privileges,
    "/app/resources/getAppMaterialList": material_list,
    "/app/resources/getAppMaterialInfo": material_info,
    "/app/resources/getAppVersionInfo": lambda f: DATA["version"],
    "/app/resources/sendAuthCode": send_code,
    "/app/sso/registered": register,
    "/app/sso/login": login,
    "/app/member/getMemberInfo": member_info,
    "/app/member/forgetPassword": forget_password,
    "/app/sso/logout": logout,
    "/app/member/getAppMemberPlan": plans,
    "/pay/aliPay/appPay": ali_pay,
    "/pay/wxPay/appPay": wx_pay,
}


class Handler(BaseHTTPRequestHandler):
    def send(self, status, ctype, body):
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def absolute(self, obj):
        """Prefix data paths with this server's address."""
        if isinstance(obj, list):
            return [self.absolute(o) for o in obj]
        host = "http://" + self.headers.get("Host", "127.0.0.1")
        return {k: host + v if k in URL_KEYS and v.startswith("/") else v for k, v in obj.items()}

    def do_POST(self):
        body = self.rfile.read(int(self.headers.get("Content-Length") or 0)).decode("utf-8", "replace")
        form = {k: v[0] for k, v in parse_qs(body, keep_blank_values=True).items()}
        route = ROUTES.get(self.path.split("?")[0])
        try:
            if not route:
                raise Fail("接口不存在", "404")
            out = {"code": "200", "msg": "成功", "data": self.absolute(route(form))}
        except Fail as e:
            out = {"code": e.code, "msg": e.msg}
        self.send(200, "application/json; charset=utf-8", json.dumps(out, ensure_ascii=False).encode())

    def do_GET(self):
        path = self.path.split("?")[0]
        if path not in FILES:
            self.send(404, "text/plain; charset=utf-8", b"not found")
        elif path.endswith(".png"):
            rnd = random.Random(path)
            self.send(200, "image/png", png([rnd.randint(60, 220) for _ in range(3)]))
        elif path.endswith(".mp4"):
            self.send(200, "video/mp4", b"\0\0\0\x18ftypmp42\0\0\0\0mp42isom")
        else:
            self.send(200, "application/vnd.android.package-archive", b"PK\x05\x06" + b"\0" * 18)


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8080
    print(f"stub backend on http://127.0.0.1:{port}", flush=True)
    ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()
