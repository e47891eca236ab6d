/*
 * Holds one login: repository URL, location name, user name, password and group id. It is
 * Serializable so that it can be written whole to logform.cfg with object streams and read back.
 * Only the URL, user name and password have getters.
 */
package UserSelections;

import java.io.Serializable;

/**
 * The login that loginForm remembers in logform.cfg.
 */
public class LoginInformation implements Serializable {
    private String url;
    private String locationName;
    private String username;
    private String password;
    private String hgroupID;

    public LoginInformation(String url, String locationName, String username, String password, String hgroupID) {
        this.url = url;
        this.locationName = locationName;
        this.username = username;
        this.password = password;
        this.hgroupID = hgroupID;
    }

    public String getUrl() {
        return url;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
