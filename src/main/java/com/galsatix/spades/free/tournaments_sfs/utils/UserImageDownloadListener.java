package com.galsatix.spades.free.tournaments_sfs.utils;

public interface UserImageDownloadListener {
    void onCompleted(boolean success, String userId);
}
