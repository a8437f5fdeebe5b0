package model;

/** Stand-in for the update library's UI settings (the library isn't served). */
public class UiConfig {
    private String uiType;

    public void setUiType(String uiType) {
        this.uiType = uiType;
    }
}
