/*
 * Caches a page of fetched private-chat history in the local database, then hands the messages it
 * did not cache back to the UI. run walks the list once and asks PrivateChatDao how each cacheable
 * message relates to what is already stored. Depending on the answer it inserts, updates or
 * replaces the chat row and its image, audio, video and file rows. Every user id and student id
 * comes from the PrivateChatActivity held by the HistoryLoadListener, so that activity must still
 * be usable while this runs. After the loop, a HistoryDisplayRunnable is posted on the activity's
 * handler with the uncached messages and a back-reference to this task, which it uses to read the
 * full page size.
 */
package com.jalvitro.activity;

import com.jalvitro.bean.PrivateChat;

import app.db.ChatAudioDao;
import app.db.PrivateChatDao;
import app.db.PrivateChatFileStore;
import app.db.PrivateChatPicDao;
import app.db.PrivateChatVideoDao;

import java.util.ArrayList;

class HistoryCacheRunnable implements Runnable {
    /**
     * The listener that started this task. Its activity supplies the context, user, current
     * student and handler, and HistoryDisplayRunnable later reads its pageType.
     */
    final HistoryLoadListener loader;
    /**
     * The raw page of PrivateChat objects decoded from the server response; its size is also
     * passed on as the count when the messages are shown.
     */
    final ArrayList messages;

    HistoryCacheRunnable(HistoryLoadListener historyLoader, ArrayList messages) {
        this.loader = historyLoader;
        this.messages = messages;
    }

    @Override
    public void run() {
        // Collects messages whose isNew is anything other than "0"; only these reach the display
        // step.
        ArrayList newMessages = new ArrayList();
        PrivateChatDao privateChatDao = new PrivateChatDao(this.loader.activity.getApplicationContext());
        // Messages with isNew "0" are stored locally; the others are handed on to the list
        for (int i = 0; i < this.messages.size(); i++) {
            if (((PrivateChat) this.messages.get(i)).isNew.equals("0")) {
                // The status code picks the branch below: 0 stores a new message with its
                // attachments, 1 upserts only the chat row, and 2 upserts the row and rewrites
                // every attachment kind. Any other code leaves the message unstored, and it is not
                // shown either.
                int checkMsgStatus = privateChatDao.checkMsgStatus(PrivateChatActivity.getUserId(this.loader.activity), PrivateChatActivity.getCurrentStudent(this.loader.activity).studentId, ((PrivateChat) this.messages.get(i)).noteId, ((PrivateChat) this.messages.get(i)).noteAddTime, ((PrivateChat) this.messages.get(i)).appTime);
                if (checkMsgStatus == 0) {
                    privateChatDao.insert(PrivateChatActivity.getUserId(this.loader.activity), (PrivateChat) this.messages.get(i));
                    // Attachment rows are written only for lists that are present and non-empty; a
                    // null noteAnnexList means only the chat row is written.
                    if (((PrivateChat) this.messages.get(i)).noteAnnexList != null) {
                        if (((PrivateChat) this.messages.get(i)).noteAnnexList.msgImgUrl != null && ((PrivateChat) this.messages.get(i)).noteAnnexList.msgImgUrl.size() > 0) {
                            new PrivateChatPicDao(this.loader.activity.getApplicationContext()).insertImages(PrivateChatActivity.getUserId(this.loader.activity), PrivateChatActivity.getCurrentStudent(this.loader.activity).studentId, ((PrivateChat) this.messages.get(i)).noteAnnexList.msgImgUrl, ((PrivateChat) this.messages.get(i)).noteId, ((PrivateChat) this.messages.get(i)).appTime);
                        }
                        if (((PrivateChat) this.messages.get(i)).noteAnnexList.noteAudioUrl != null && ((PrivateChat) this.messages.get(i)).noteAnnexList.noteAudioUrl.size() > 0) {
                            new ChatAudioDao(this.loader.activity.getApplicationContext()).addAudioRelations(PrivateChatActivity.getUserId(this.loader.activity), PrivateChatActivity.getCurrentStudent(this.loader.activity).studentId, ((PrivateChat) this.messages.get(i)).noteAnnexList.noteAudioUrl, ((PrivateChat) this.messages.get(i)).noteId, ((PrivateChat) this.messages.get(i)).appTime);
                        }
                        if (((PrivateChat) this.messages.get(i)).noteAnnexList.mp4list != null && ((PrivateChat) this.messages.get(i)).noteAnnexList.mp4list.size() > 0) {
                            new PrivateChatVideoDao(this.loader.activity.getApplicationContext()).insertVideos(PrivateChatActivity.getUserId(this.loader.activity), PrivateChatActivity.getCurrentStudent(this.loader.activity).studentId, ((PrivateChat) this.messages.get(i)).noteId, ((PrivateChat) this.messages.get(i)).noteAnnexList.mp4list, ((PrivateChat) this.messages.get(i)).appTime);
                        }
                        if (((PrivateChat) this.messages.get(i)).noteAnnexList.noteFileUrl != null && ((PrivateChat) this.messages.get(i)).noteAnnexList.noteFileUrl.size() > 0) {
                            // Only the first entry of noteFileUrl is saved, so a message with
                            // three files keeps one file relation.
                            new PrivateChatFileStore(this.loader.activity.getApplicationContext()).saveFileRelation(PrivateChatActivity.getUserId(this.loader.activity), PrivateChatActivity.getCurrentStudent(this.loader.activity).studentId, ((PrivateChat) this.messages.get(i)).noteId, ((PrivateChat) this.messages.get(i)).noteAnnexList.noteFileUrl.get(0), ((PrivateChat) this.messages.get(i)).appTime);
                        }
                    }
                } else if (checkMsgStatus == 1) {
                    // The status check above uses the current student's id, but this lookup uses
                    // the studentId carried by the message itself.
                    if (privateChatDao.exists(PrivateChatActivity.getUserId(this.loader.activity), ((PrivateChat) this.messages.get(i)).noteId, ((PrivateChat) this.messages.get(i)).studentId, ((PrivateChat) this.messages.get(i)).appTime)) {
                        privateChatDao.updateChat(PrivateChatActivity.getUserId(this.loader.activity), (PrivateChat) this.messages.get(i));
                    } else {
                        privateChatDao.insert(PrivateChatActivity.getUserId(this.loader.activity), (PrivateChat) this.messages.get(i));
                    }
                } else if (checkMsgStatus == 2) {
                    if (privateChatDao.exists(PrivateChatActivity.getUserId(this.loader.activity), ((PrivateChat) this.messages.get(i)).noteId, ((PrivateChat) this.messages.get(i)).studentId, ((PrivateChat) this.messages.get(i)).appTime)) {
                        privateChatDao.updateChat(PrivateChatActivity.getUserId(this.loader.activity), (PrivateChat) this.messages.get(i));
                    } else {
                        privateChatDao.insert(PrivateChatActivity.getUserId(this.loader.activity), (PrivateChat) this.messages.get(i));
                    }
                    // Each replace call receives the list exactly as decoded, which may be null or
                    // empty, so images, audio or videos that are gone on the server are not
                    // skipped here.
                    if (((PrivateChat) this.messages.get(i)).noteAnnexList != null) {
                        new PrivateChatPicDao(this.loader.activity.getApplicationContext()).replaceMessageImages(PrivateChatActivity.getUserId(this.loader.activity), PrivateChatActivity.getCurrentStudent(this.loader.activity).studentId, ((PrivateChat) this.messages.get(i)).noteAnnexList.msgImgUrl, ((PrivateChat) this.messages.get(i)).noteId, ((PrivateChat) this.messages.get(i)).appTime);
                        new ChatAudioDao(this.loader.activity.getApplicationContext()).replaceAudioByMessage(PrivateChatActivity.getUserId(this.loader.activity), PrivateChatActivity.getCurrentStudent(this.loader.activity).studentId, ((PrivateChat) this.messages.get(i)).noteAnnexList.noteAudioUrl, ((PrivateChat) this.messages.get(i)).noteId, ((PrivateChat) this.messages.get(i)).appTime);
                        new PrivateChatVideoDao(this.loader.activity.getApplicationContext()).replaceVideos(PrivateChatActivity.getUserId(this.loader.activity), PrivateChatActivity.getCurrentStudent(this.loader.activity).studentId, ((PrivateChat) this.messages.get(i)).noteId, ((PrivateChat) this.messages.get(i)).noteAnnexList.mp4list, ((PrivateChat) this.messages.get(i)).appTime);
                        // With no files left the stored file relation is deleted; otherwise it is
                        // rewritten with the first file only.
                        if (((PrivateChat) this.messages.get(i)).noteAnnexList.noteFileUrl == null || ((PrivateChat) this.messages.get(i)).noteAnnexList.noteFileUrl.size() <= 0) {
                            new PrivateChatFileStore(this.loader.activity.getApplicationContext()).deleteFileRelation(PrivateChatActivity.getUserId(this.loader.activity), PrivateChatActivity.getCurrentStudent(this.loader.activity).studentId, ((PrivateChat) this.messages.get(i)).noteId, ((PrivateChat) this.messages.get(i)).appTime);
                        } else {
                            new PrivateChatFileStore(this.loader.activity.getApplicationContext()).updateFileRelation(PrivateChatActivity.getUserId(this.loader.activity), PrivateChatActivity.getCurrentStudent(this.loader.activity).studentId, ((PrivateChat) this.messages.get(i)).noteId, ((PrivateChat) this.messages.get(i)).noteAnnexList.noteFileUrl.get(0), ((PrivateChat) this.messages.get(i)).appTime);
                        }
                    }
                }
            } else {
                newMessages.add((PrivateChat) this.messages.get(i));
            }
        }
        // All database work above has finished before this post, so the display step sees a fully
        // cached page.
        PrivateChatActivity.getHandler(this.loader.activity).post(new HistoryDisplayRunnable(this, newMessages));
    }
}
