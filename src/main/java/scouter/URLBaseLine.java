/*
 * Holds the single URL string of one URLBaseModel row.
 */
package scouter;

/**
 * URL解析の入力テーブルに登録する1行
 */
class URLBaseLine {
    private String url;

    public URLBaseLine(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
