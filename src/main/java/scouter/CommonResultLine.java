/*
 * Holds the values of one result row, set once by the constructor and read through getters; there
 * are no setters. The constructor's parameter order matches the column order of CommonResultModel.
 * Its addLine reads each getter into the row's cell array and stores the map separately as that
 * row's page data.
 */
package scouter;

import java.util.HashMap;

/**
 * メインテーブルのモデルに登録するレコード項目クラス
 */
public class CommonResultLine {

    private int rank;
    private int base;
    private int blAll;
    private int bl;
    private int inLink;
    private int outLink;
    private int domainBl;
    private int domainPage;
    private int pa;
    private int da;
    
    
    private String keyword;
    private String title;
    private String url;
    private String domain;
    private String analyzeDate;    
    
    /**
     * Kept as text rather than int, which matches the String class of the PR and YC columns in the
     * model.
     */
    private String YC;
    private String pr;
    
    /**
     * Stored as passed, with no copy. getPageHT returns this same map, so a change by one caller
     * is seen by every other holder.
     */
    private HashMap pageHT = null;

    /**
     * The arguments are stored without checks, so null strings and a null map are accepted.
     */
    public CommonResultLine(String keyword, int rank, String title, String url, String domain, int blAll, int bl,  int inLink,  int outLink, int domainBl, int domainPage, String pr, String YC, int pa, int da, String analyzeDate,HashMap pageHT) {
        
       this.keyword = keyword;
       this.rank = rank;
       this.title = title;
       this.url = url;
       this.domain = domain;
       this.blAll = blAll;
       this.bl = bl;
       this.inLink = inLink;
       this.outLink = outLink;
       this.domainBl = domainBl;
       this.domainPage = domainPage;
       this.pr = pr;
       this.YC = YC;
       this.pa = pa;
       this.da = da;
       this.analyzeDate = analyzeDate;
       
       this.pageHT = pageHT;
       
    }

    
    /////////////////////////////////////////////////////////////////////////////
    ///// getter methods ////////////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////
    
    public int getOutLink() {
        return outLink;
    }


    public String getAnalyzeDate() {
        return analyzeDate;
    }


    public int getBase() {
        return base;
    }


    public int getBl() {
        return bl;
    }


    public int getBlAll() {
        return blAll;
    }


    public String getDomain() {
        return domain;
    }


    public int getDomainBl() {
        return domainBl;
    }


    public int getDomainPage() {
        return domainPage;
    }


    public int getDa() {
        return da;
    }


    public int getPa() {
        return pa;
    }


    public int getInLink() {
        return inLink;
    }


    public String getKeyword() {
        return keyword;
    }


    public String getPr() {
        return pr;
    }


    public String getYC() {
        return YC;
    }


    public int getRank() {
        return rank;
    }


    public String getTitle() {
        return title;
    }


    public String getUrl() {
        return url;
    }


    public HashMap getPageHT() {
        return pageHT;
    }

}
