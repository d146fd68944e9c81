/*
 * Decides whether a user may do something: the admin flag grants every check, otherwise the rule
 * must appear in the rules list.
 */
package cn.quavatro.core.bean.user;

import java.io.Serializable;
import java.util.List;

public class UserRule implements Serializable {
    private static final long serialVersionUID = 8787873249002021322L;
    private boolean admin;
    private List<String> rules;


    public boolean check(String rule){
        if(admin) return true;
        // A null list denies every rule. contains compares with equals, so a match must be exact
        // and case-sensitive, and a null rule matches only a null entry.
        if(rules==null) return false;
        return rules.contains(rule);
    }

    public List<String> getRules() {
        return rules;
    }

    public boolean isAdmin() {
        return admin;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }

    public void setRules(List<String> rules) {
        this.rules = rules;
    }
}
