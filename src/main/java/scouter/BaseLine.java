/*
 * Holds a keyword and an option string, set once and read back through two getters.
 */
package scouter;

class BaseLine {
    private String key;
    private String option;

    public BaseLine(String key, String option) {
        this.key = key;
        this.option = option;
    }

    public String getKeyword() {
        return key;
    }

    public String getOption() {
        return option;
    }
}
