/*
 * Stores one row per named event in the logged_events table through Room. The suspend writes run
 * through CoroutinesRoom or withTransaction, while the two reads block the calling thread and turn
 * cursor rows into LoggedEventData objects. The insertion adapter and the shared UPDATE statement
 * are built once in the constructor and reused by every later call on the same database.
 * insertOrUpdate runs the interface's default body inside one transaction, so every call that body
 * makes on this DAO commits or rolls back as a unit.
 */
package com.dortedex.lib.analytics.loggedevents.database;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomDatabaseKt;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

@SuppressWarnings({"unchecked", "deprecation"})
public final class LoggedEventDao_Impl implements LoggedEventDao {
  // Every query, statement and transaction below runs against this one database.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<LoggedEventData> __insertionAdapterOfLoggedEventData;

  private final SharedSQLiteStatement __preparedStmtOfUpdate;

  public LoggedEventDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Binds the three fields in column order (event, timestamp, event_count); a null event is
    // bound as SQL NULL instead of being passed to bindString.
    this.__insertionAdapterOfLoggedEventData = new EntityInsertionAdapter<LoggedEventData>(__db) {
      @Override
      public String createQuery() {
        // With OR IGNORE, a row that breaks a table constraint is skipped rather than raising an
        // error.
        return "INSERT OR IGNORE INTO `logged_events` (`event`,`timestamp`,`event_count`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LoggedEventData value) {
        if (value.getEvent() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getEvent());
        }
        stmt.bindLong(2, value.getTimestamp());
        stmt.bindLong(3, value.getEvent_count());
      }
    };
    // Compiled once and handed out through acquire and release, so repeated updates need not
    // prepare the SQL again.
    this.__preparedStmtOfUpdate = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Adds one to the stored count and overwrites the timestamp; the first placeholder is the
        // timestamp and the second is the event name.
        final String _query = "UPDATE logged_events\n                  SET event_count = event_count + 1, timestamp = ?\n                  WHERE event=?";
        return _query;
      }
    };
  }

  @Override
  public Object insert(final LoggedEventData event, Continuation<? super Long> continuation) {
    // Runs as a suspend call on Room's executor and returns the new row id, or -1 when OR IGNORE
    // skipped the row.
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          final long _result = __insertionAdapterOfLoggedEventData.insertAndReturnId(event);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object insertOrUpdate(final LoggedEventData event,
      Continuation<? super Unit> continuation) {
    // withTransaction holds one suspending transaction around the whole default body, so no other
    // write can land between its steps.
    return RoomDatabaseKt.withTransaction(__db, new Function1<Continuation<? super Unit>, Object>() {
      @Override
      public Object invoke(Continuation<? super Unit> __cont) {
        // Passes this instance so the default body's calls reach the methods implemented here.
        return LoggedEventDao.DefaultImpls.insertOrUpdate(LoggedEventDao_Impl.this, event, __cont);
      }
    }, continuation);
  }

  @Override
  public Object update(final String event, final long timestamp,
      Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdate.acquire();
        int _argIndex = 1;
        // Bind indexes follow the placeholder order in the UPDATE text; a null event binds NULL,
        // and because event = NULL is never true in SQL, no row changes.
        _stmt.bindLong(_argIndex, timestamp);
        _argIndex = 2;
        if (event == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, event);
        }
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          // Released in finally so the shared statement goes back for reuse even when the update
          // throws.
          __preparedStmtOfUpdate.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public List<LoggedEventData> getAllLoggedEvents() {
    final String _sql = "SELECT * FROM logged_events";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Room throws here if the thread is inside a suspending transaction, because this read blocks.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are looked up by name, so the column order of SELECT * does not matter; a missing
      // column throws.
      final int _cursorIndexOfEvent = CursorUtil.getColumnIndexOrThrow(_cursor, "event");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfEventCount = CursorUtil.getColumnIndexOrThrow(_cursor, "event_count");
      // The list is sized from the row count so it does not grow while filling; an empty table
      // gives an empty list, not null.
      final List<LoggedEventData> _result = new ArrayList<LoggedEventData>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final LoggedEventData _item;
        final String _tmpEvent;
        if (_cursor.isNull(_cursorIndexOfEvent)) {
          _tmpEvent = null;
        } else {
          _tmpEvent = _cursor.getString(_cursorIndexOfEvent);
        }
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final int _tmpEvent_count;
        _tmpEvent_count = _cursor.getInt(_cursorIndexOfEventCount);
        _item = new LoggedEventData(_tmpEvent,_tmpTimestamp,_tmpEvent_count);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query object released on every path, including when building
      // a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LoggedEventData getLoggedEvent(final String event) {
    // LIMIT 1 stops at the first match; the result is null when no row has this name, and also for
    // a null name, since event = NULL matches nothing.
    final String _sql = "SELECT * FROM logged_events WHERE event = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (event == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, event);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfEvent = CursorUtil.getColumnIndexOrThrow(_cursor, "event");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfEventCount = CursorUtil.getColumnIndexOrThrow(_cursor, "event_count");
      final LoggedEventData _result;
      if(_cursor.moveToFirst()) {
        final String _tmpEvent;
        if (_cursor.isNull(_cursorIndexOfEvent)) {
          _tmpEvent = null;
        } else {
          _tmpEvent = _cursor.getString(_cursorIndexOfEvent);
        }
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final int _tmpEvent_count;
        _tmpEvent_count = _cursor.getInt(_cursorIndexOfEventCount);
        _result = new LoggedEventData(_tmpEvent,_tmpTimestamp,_tmpEvent_count);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // No type converters are used, so the list is empty.
  public static java.util.List<java.lang.Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
