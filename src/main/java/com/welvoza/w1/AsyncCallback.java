/*
 * Receives the start, progress and finish events that the file read and write tasks forward, with
 * the task's string parameters at finish.
 */
package com.welvoza.w1;

public interface AsyncCallback {
    void onPreExecute();	// 別スレッド処理の前、UIへの追加処理弾丸はここに書く。

    void onProgressUpdate( int progress );

    void onPostExecute( String result , String mode , String file , String dir , String host , String brd );

    void onCancelled( String p0 , String p1 , String p2 , String fileName , String host , String brd );
}
