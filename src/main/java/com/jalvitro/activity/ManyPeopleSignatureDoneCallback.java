/*
 * Refreshes the many-people record list once the signature-status load finishes; the count
 * callback is left empty.
 */
package com.jalvitro.activity;

import com.jalvitro.utils.RecordReadDialogHelper;

class ManyPeopleSignatureDoneCallback implements RecordReadDialogHelper.ReadStatusCallback {
    final RecoderManyPeopleActivity.ManyPeopleReadHandler handler;

    ManyPeopleSignatureDoneCallback(RecoderManyPeopleActivity.ManyPeopleReadHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onCountLoaded(int signatureNum) {
    }

    @Override
    public void onLoaded() {
        // notifyDataSetChanged makes the adapter rebind its visible rows with the updated records.
        RecoderManyPeopleActivity.getAdapter(this.handler.activity).notifyDataSetChanged();
    }
}
