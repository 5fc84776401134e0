/*
 * Holds the suspended state of BackupManager.createBackupArchive. The fields keep what that call
 * needs between suspensions: the target and temp files, the CRC, checked and digest streams, the
 * file output, the digest, the shop info and the count of bytes written. invokeSuspend saves the
 * resumed value and calls createBackupArchive again with this object.
 */
package app.repository;

import app.model.ShopInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.DigestOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.CRC32;
import java.util.zip.CheckedOutputStream;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ArchiveWriteContinuation extends ContinuationImpl {
    public CRC32 crc;
    public File file;
    public File tempFile;
    public CheckedOutputStream checkedOutput;
    public DigestOutputStream digestOutput;
    public FileOutputStream output;
    public ShopInfo entity;
    public BackupManager archiver;
    public MessageDigest digest;
    public long bytesWritten;
    public Object result;
    public int stateLabel;
    public final BackupManager owner;

    public ArchiveWriteContinuation(BackupManager backupManager, ContinuationImpl continuation) {
        super(continuation);
        this.owner = backupManager;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit leaves the low bits of stateLabel unchanged and marks the next call
        // as a resumption rather than a fresh start.
        this.stateLabel |= Integer.MIN_VALUE;
        return this.owner.createBackupArchive(null, this);
    }
}
