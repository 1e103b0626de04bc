package com.sylavik.sdk.data;

import org.json.JSONObject;

/**
 * The logged-in user as the SDK servers last described it, and the device facts the SDK keeps
 * for its requests.
 */
public class UserInformation {
    private static final UserInformation instance = new UserInformation();

    private boolean loginStatus;
    private UserType userType = UserType.ANYNOMOUS_TYPE;
    private String userId;
    private String LOGIN_ACCOUNT;
    private String gameCode;
    private String thirdPlatform;
    private boolean bindGP;
    private String gpName;
    private String gpAccount;
    private boolean bindFB;
    private String fbName;
    private String fbAccount;
    private String BINDING_USER;
    private int firstRunFlag;
    private String gpid;

    public static UserInformation getInstance() {
        return instance;
    }

    /**
     * Takes a login answer's data: the user, its game code and its bindings.
     */
    public void updateLoginInfo(UserType type, JSONObject data) {
        userType = type;
        userId = data.optString("ID");
        LOGIN_ACCOUNT = data.optString("LOGIN_ACCOUNT");
        gameCode = data.optString("GAMECODE");
        updateUserBindInfo(type, data);
        loginStatus = true;
    }

    /**
     * Takes the bindings the server holds for the login account after a login, bind or unbind of
     * the given type. The binding user is the bound Facebook account, else the bound Google one.
     */
    public void updateUserBindInfo(UserType type, JSONObject data) {
        bindGP = "1".equals(data.optString("isBindGP"));
        gpAccount = bindGP ? data.optString("gpAccount") : null;
        gpName = bindGP ? data.optString("gpName") : null;
        bindFB = "1".equals(data.optString("isBindFB"));
        fbAccount = bindFB ? data.optString("fbAccount") : null;
        fbName = bindFB ? data.optString("fbName") : null;
        BINDING_USER = bindFB ? fbAccount : gpAccount;
    }

    /** Ends the session: the user is no longer logged in. */
    public void logout() {
        loginStatus = false;
    }

    public boolean getLoginStatus() {
        return loginStatus;
    }

    public UserType getUserType() {
        return userType;
    }

    public String getUserId() {
        return userId;
    }

    public String getLOGIN_ACCOUNT() {
        return LOGIN_ACCOUNT;
    }

    public String getGameCode() {
        return gameCode;
    }

    public void setThirdPlatform(String thirdPlatform) {
        this.thirdPlatform = thirdPlatform;
    }

    public boolean isBind() {
        return bindGP || bindFB;
    }

    public String getBINDING_USER() {
        return BINDING_USER;
    }

    public boolean isBindGP() {
        return bindGP;
    }

    public String getGpName() {
        return gpName;
    }

    public String getGpAccount() {
        return gpAccount;
    }

    public boolean isBindFB() {
        return bindFB;
    }

    public String getFbName() {
        return fbName;
    }

    public String getFbAccount() {
        return fbAccount;
    }

    public int getFirstRunFlag() {
        return firstRunFlag;
    }

    public void setFirstRunFlag(int firstRunFlag) {
        this.firstRunFlag = firstRunFlag;
    }

    public String getGpid() {
        return gpid;
    }

    public void setGpid(String gpid) {
        this.gpid = gpid;
    }
}
