/*
 * Stores a loaded signature count on the record at a fixed position in the many-people list and
 * redraws the list; the finish callback does nothing.
 */
package com.jalvitro.activity;

import com.jalvitro.bean.Record;
import com.jalvitro.utils.RecordReadDialogHelper;

class ManyPeopleSignatureProgressCallback implements RecordReadDialogHelper.ReadStatusCallback {
    final RecoderManyPeopleActivity.ManyPeopleReadHandler handler;
    final int position;

    ManyPeopleSignatureProgressCallback(RecoderManyPeopleActivity.ManyPeopleReadHandler handler, int position) {
        this.handler = handler;
        this.position = position;
    }

    /**
     * The position is captured at construction, so the record list must still hold an entry at
     * that index when the count arrives.
     */
    @Override
    public void onCountLoaded(int signatureNum) {
        ((Record) RecoderManyPeopleActivity.getRecords(this.handler.activity).get(this.position)).signatureNum = signatureNum;
        RecoderManyPeopleActivity.getAdapter(this.handler.activity).notifyDataSetChanged();
    }

    @Override
    public void onLoaded() {
    }
}
