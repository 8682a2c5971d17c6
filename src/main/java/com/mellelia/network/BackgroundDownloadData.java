/*
 * Holds the parameters of one background download batch: arrays of URLs, headers, file paths,
 * expected sizes, connect timeouts and read-write timeouts, plus a connection limit, a temporary
 * directory, asset pack names and a retry flag. The setters keep references to the given arrays
 * rather than copies, so caller and instance share the same arrays. mergeData lays another
 * instance over this one and keeps the current value wherever the other has null, empty or
 * non-positive data; the controller uses it to build one combined error record.
 */
package com.mellelia.network;

public class BackgroundDownloadData {
    /** 接続url */
    private String[] urlList;
    /** ヘッダーリスト */
    private String[] headerList;
    /** ファイルパスリスト */
    private String[] filePathList;
    /** 期待ファイルサイズ */
    private long[] expectedFileSizeList;
    /** 接続タイムアウト時間 */
    private int[] timeoutList;
    /** 読み書きタイムアウト時間 */
    private int[] readWriteTimeoutList;
    /** 最大接続数 */
    private int maxConnection;
    /** テンポラリディレクトリパス */
    private String tempDirPath;
    /** アセットパックダウンロード対象アセットパック名 */
    private String[] assetPackNames;
    /** リトライフラグ */
    private boolean isRetry;

    /**
     * BackgroundDownloadDataを生成します。
     */
    public BackgroundDownloadData(){
    }

    /**
     * 該当インスタンスの接続URLを取得します
     *
     * @return 接続URL
     */
    public String[] getUrlList() {
        // Returns the stored array itself, so changes the caller makes to it also show up in this
        // instance.
        return urlList;
    }

    /**
     * 接続URLを設定します
     *
     * @param urlList 接続URLリスト
     */
    public void setUrlList(final String[] urlList) {
        this.urlList = urlList;
    }

    /**
     * 該当インスタンスのヘッダーリストを取得します
     *
     * @return ヘッダーリスト
     */
    public String[] getHeaderList() {
        return headerList;
    }

    /**
     * ヘッダーリストを設定します
     *
     * @param headerList ヘッダーリスト
     */
    public void setHeaderList(String[] headerList) {
        this.headerList = headerList;
    }

    /**
     * 該当インスタンスのファイルパスリストを取得します
     *
     * @return ファイルパスリスト
     */
    public String[] getFilePathList() {
        return filePathList;
    }

    /**
     * ファイルパスリストを設定します
     *
     * @param filePathList ファイルパスリスト
     */
    public void setFilePathList(final String[] filePathList) {
        this.filePathList = filePathList;
    }

    /**
     * 該当インスタンスの期待ファイルサイズリストを取得します
     *
     * @return 期待ファイルサイズリスト
     */
    public long[] getExpectedFileSizeList() {
        // Sizes are held as longs, so values above the int range fit.
        return expectedFileSizeList;
    }

    /**
     * 期待ファイルサイズを設定します
     *
     * @param expectedFileSizeList 期待ファイルサイズリスト
     */
    public void setExpectedFileSizeList(long[] expectedFileSizeList) {
        this.expectedFileSizeList = expectedFileSizeList;
    }

    /**
     * 該当インスタンスの接続タイムアウトリストを取得します
     *
     * @return 接続タイムアウトリスト
     */
    public int[] getTimeoutList() {
        return timeoutList;
    }

    /**
     * 接続タイムアウトを設定します
     *
     * @param timeoutList 接続タイムアウトリスト
     */
    public void setTimeoutList(final int[] timeoutList) {
        this.timeoutList = timeoutList;
    }

    /**
     * 該当インスタンスの読み書きタイムアウトリストを取得します
     *
     * @return 読み書きタイムアウトリスト
     */
    public int[] getReadWriteTimeoutList() {
        return readWriteTimeoutList;
    }

    /**
     * 読み書きタイムアウトを設定します
     *
     * @param readWriteTimeoutList 読み書きタイムアウトリスト
     */
    public void setReadWriteTimeoutList(final int[] readWriteTimeoutList) {
        this.readWriteTimeoutList = readWriteTimeoutList;
    }

    /**
     * 該当インスタンスの最大接続数を取得します
     *
     * @return 最大接続数
     */
    public int getMaxConnection() {
        // Defaults to 0 until set; mergeData treats 0 and negative values as unset.
        return maxConnection;
    }

    /**
     * 最大接続数を設定します
     *
     * @param maxConnection 最大接続数
     */
    public void setMaxConnection(final int maxConnection) {
        this.maxConnection = maxConnection;
    }

    /**
     * 該当インスタンスのテンポラリパスを取得します
     *
     * @return テンポラリディレクトリパス
     */
    public String getTempDirPath() {
        return tempDirPath;
    }

    /**
     * テンポラリパスを設定します
     *
     * @param tempDirPath テンポラリディレクトリパス
     */
    public void setTempDirPath(final String tempDirPath) {
        this.tempDirPath = tempDirPath;
    }

    /**
     * 該当インスタンスのアセットパックダウンロード対象アセットパック名リストを取得します
     *
     * @return アセットパックダウンロード対象アセットパック名リスト
     */
    public String[] getAssetPackNames() {
        return assetPackNames;
    }

    /**
     * アセットパックダウンロード対象アセットパック名リストを設定します
     *
     * @param assetPackNames アセットパックダウンロード対象アセットパック名リスト
     */
    public void setAssetPackNames(final String[] assetPackNames) {
        this.assetPackNames = assetPackNames;
    }

    /**
     * リトライフラグを取得します
     *
     * @return リトライフラグ
     */
    public boolean isRetry() {
        // Defaults to false; the controller's combined error record sets it to true when the
        // record is created.
        return isRetry;
    }

    /**
     * リトライフラグを設定します
     *
     * @param isRetry リトライフラグ
     */
    public void setRetry(final boolean isRetry) {
        this.isRetry = isRetry;
    }

    /**
     * 指定データのフィールドで要素数１以上の要素を該当インスタンスに設定します
     *
     * @param data 上書きデータ
     */
    public void mergeData(BackgroundDownloadData data){
        // A field is replaced only when the incoming value is non-null and non-empty, e.g. merging
        // URLs ["a"] with empty headers into a record holding headers ["h"] gives URLs ["a"] and
        // headers ["h"]. The retry flag is never merged and stays as set on this instance.
        if(data.getUrlList() != null && data.getUrlList().length > 0) {
            this.setUrlList(data.getUrlList());
        }
        if(data.getHeaderList() != null && data.getHeaderList().length > 0) {
            this.setHeaderList(data.getHeaderList());
        }
        if(data.getFilePathList() != null && data.getFilePathList().length > 0) {
            this.setFilePathList(data.getFilePathList());
        }
        if(data.getExpectedFileSizeList() != null && data.getExpectedFileSizeList().length > 0) {
            this.setExpectedFileSizeList(data.getExpectedFileSizeList());
        }
        if(data.getTimeoutList() != null && data.getTimeoutList().length > 0) {
            this.setTimeoutList(data.getTimeoutList());
        }
        if(data.getReadWriteTimeoutList() != null && data.getReadWriteTimeoutList().length > 0) {
            this.setReadWriteTimeoutList(data.getReadWriteTimeoutList());
        }
        // Zero or negative connection counts count as unset, so merging 0 or -1 never replaces an
        // earlier limit such as 4.
        if(data.getMaxConnection() > 0) {
            this.setMaxConnection(data.getMaxConnection());
        }
        // An empty temporary path is treated the same as null and leaves the current path in
        // place.
        if(data.getTempDirPath() != null && data.getTempDirPath().length() > 0) {
            this.setTempDirPath(data.getTempDirPath());
        }
        // With every incoming field null, empty or non-positive, the merge changes nothing.
        if(data.getAssetPackNames() != null && data.getAssetPackNames().length > 0) {
            this.setAssetPackNames(data.getAssetPackNames());
        }
    }
}
