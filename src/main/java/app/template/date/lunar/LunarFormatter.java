package app.template.date.lunar;

/**
 * Chinese names of lunar years, months and days.
 */
public class LunarFormatter {

    private static final String STEMS = "甲乙丙丁戊己庚辛壬癸";
    private static final String BRANCHES = "子丑寅卯辰巳午未申酉戌亥";
    private static final String ANIMALS = "鼠牛虎兔龙蛇马羊猴鸡狗猪";
    private static final String DIGITS = "〇一二三四五六七八九";
    private static final String[] MONTHS = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};
    private static final String[] TENS = {"初", "十", "廿", "三"};

    /** 干支 of a lunar year, e.g. 甲辰 for 2024. */
    public static String yearCycleName(int year) {
        int i = Math.floorMod(year - 4, 60);
        return "" + STEMS.charAt(i % 10) + BRANCHES.charAt(i % 12);
    }

    /** 生肖 of a lunar year. */
    public static char yearAnimal(int year) {
        return ANIMALS.charAt(Math.floorMod(year - 4, 12));
    }

    /** A year in Chinese digits, e.g. 二〇二四. */
    public static String yearName(int year) {
        StringBuilder sb = new StringBuilder();
        for (char c : String.valueOf(year).toCharArray()) {
            sb.append(Character.isDigit(c) ? DIGITS.charAt(c - '0') : c);
        }
        return sb.toString();
    }

    /** 正月 to 腊月 for months 1 to 12. */
    public static String monthName(int month) {
        return MONTHS[Math.max(0, Math.min(11, month - 1))] + "月";
    }

    /** 初一 to 三十 for days 1 to 30. */
    public static String dayName(int day) {
        if (day == 10) return "初十";
        if (day == 20) return "二十";
        if (day == 30) return "三十";
        return TENS[day / 10] + DIGITS.charAt(day % 10);
    }
}
