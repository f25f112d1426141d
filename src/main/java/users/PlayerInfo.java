/*
 * Plain data holder; its string fields start empty rather than null, while userType starts null.
 */
package users;

import com.pelmelin.utils.RSTUserGroup;

/**
 * One entry of the friends data, keyed by id.
 */
public class PlayerInfo {
    public long id;
    public String name = "";
    public String avatar = "";
    public long score;
    public String frame = "";
    public String achieve = "";
    public RSTUserGroup.USER_TYPE userType;
}
