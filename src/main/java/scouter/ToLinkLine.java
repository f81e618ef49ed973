/*
 * Holds one outgoing-link row, the link target, the page it was found on and its kind, which
 * ToLinkModel.addLine reads in that column order.
 */
package scouter;

/**
 * 発リンク一覧に登録する1行(リンク先URL/リンク元URL/種別)
 */
class ToLinkLine {
    private String url;
    private String baseURL;
    private String type;

    public ToLinkLine(String url, String baseURL, String type) {
        this.url = url;
        this.baseURL = baseURL;
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public String getBaseURL() {
        return baseURL;
    }

    public String getType() {
        return type;
    }
}
