package model;

/** Stand-in for the update library's update settings (the library isn't served). */
public class UpdateConfig {
    private boolean checkWifi;
    private boolean needCheckMd5;

    public void setCheckWifi(boolean checkWifi) {
        this.checkWifi = checkWifi;
    }

    public void setNeedCheckMd5(boolean needCheckMd5) {
        this.needCheckMd5 = needCheckMd5;
    }
}
