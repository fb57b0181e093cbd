/*
 * Builds the local SQLite schema for offline work: a key-value meta table, cached items, lab
 * prices and appointments kept as JSON beside a few lookup columns, plus an ops log, marks and
 * receipts. The helper only creates tables and keeps no state of its own.
 */
package com.garreto.blood.shop.offline

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * Table গুলো — অফলাইনের মূলধন: মালের ছবি, ল্যাব রেট, অ্যাপয়েন্টমেন্ট, আর op log।
 */
class OfflineDbHelper(context: Context, name: String) :
    SQLiteOpenHelper(context, name, null, 1) {
    /**
     * Runs each statement in list order, so every index is created after the table it refers to.
     * In ops, seq must be unique, new rows start in state 'pending' with zero tries, and the
     * (state, seq) index lets a lookup by state read rows in seq order.
     */
    override fun onCreate(db: SQLiteDatabase) {
        listOf(
            "CREATE TABLE meta (k TEXT PRIMARY KEY, v TEXT NOT NULL)",
            "CREATE TABLE items (id TEXT PRIMARY KEY, name TEXT NOT NULL, search TEXT NOT NULL, stock REAL NOT NULL, json TEXT NOT NULL)",
            "CREATE TABLE lab_prices (id TEXT PRIMARY KEY, name TEXT NOT NULL, json TEXT NOT NULL)",
            "CREATE TABLE appts (id TEXT PRIMARY KEY, date TEXT NOT NULL, json TEXT NOT NULL)",
            "CREATE INDEX appts_date ON appts(date)",
            "CREATE TABLE marks (opId TEXT PRIMARY KEY, apptId TEXT NOT NULL, "
                + "feeNo TEXT NOT NULL DEFAULT '')",
            "CREATE TABLE ops (opId TEXT PRIMARY KEY, seq INTEGER NOT NULL UNIQUE, type TEXT NOT NULL, at INTEGER NOT NULL,\n"
                + "               data TEXT NOT NULL, effects TEXT NOT NULL, localId TEXT NOT NULL, no TEXT NOT NULL DEFAULT '', receiptKey TEXT,\n"
                + "               state TEXT NOT NULL DEFAULT 'pending', tries INTEGER NOT NULL DEFAULT 0, result TEXT, doneAt INTEGER, warn TEXT,\n"
                + "               seen INTEGER NOT NULL DEFAULT 0, summary TEXT NOT NULL DEFAULT '')",
            "CREATE INDEX ops_state ON ops(state, seq)",
            "CREATE TABLE receipts (key TEXT PRIMARY KEY, id TEXT, no TEXT NOT NULL, issuedAt INTEGER NOT NULL, json TEXT NOT NULL)",
        ).forEach { db.execSQL(it) }
    }

    /**
     * The schema version is 1 and this does nothing, so the tables only ever exist in the form
     * onCreate builds.
     */
    override fun onUpgrade(db: SQLiteDatabase, old: Int, new: Int) = Unit
}
