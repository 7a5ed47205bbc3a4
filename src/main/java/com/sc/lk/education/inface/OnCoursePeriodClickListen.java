/*
 * Each callback gets the row's ResponseCpiList. copyListener also gets an account and password,
 * and the edit and enter-room callbacks also get the tapped view.
 */
package com.sc.lk.education.inface;

import android.view.View;

import com.sc.lk.education.model.http.response.ResponseCpiList;

/** The actions of a lesson or course row. */
public interface OnCoursePeriodClickListen {
    void copyListener(ResponseCpiList bean, String account, String password);

    void courseDetailsListen(ResponseCpiList bean);

    void editListen(ResponseCpiList bean, View view);

    void shareListen(ResponseCpiList bean);

    void enterRoomListen(ResponseCpiList bean, View view);
}
