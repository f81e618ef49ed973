package scouter;

/**
 * 発リンク一覧のテーブルセルレンダラ(URL入力表と同じ縞模様)
 */
public class ToLinkResultTableRenderer extends URLResultTableRenderer {
}
