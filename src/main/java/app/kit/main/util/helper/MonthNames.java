package app.kit.main.util.helper;

public class MonthNames {
    /**
     * Short month names, January first.
     */
    public static final String[] names = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct",
            "Nov", "Dec"};
}
