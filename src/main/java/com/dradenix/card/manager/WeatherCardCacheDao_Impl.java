/*
 * Stores and reads a city's three cards as one flat weather_cards row. The constructor builds an
 * insertion adapter and a shared DELETE statement. The insert's 88 placeholders are city_id
 * followed by three blocks of 29 card columns: sport at 2–30, allergy at 31–59 and sunstroke at
 * 60–88. insertCards and deleteByCity run these statements inside write transactions.
 * observeByCity returns LiveData whose Callable runs the SELECT again on each invalidation of the
 * table and rebuilds every card from its column block. Because of this, the column list, the bind
 * indices and the column names read back must stay in the same order.
 */
package com.dradenix.card.manager;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.dradenix.card.data.WeatherCardTypeConverter;
import com.dradenix.http.card.CardBaseEntity;
import com.dradenix.http.card.CardEntitiesResp;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room's implementation of WeatherCardCacheDao: each card kind is stored in the row's columns
 * under its prefix (sport, allergy, sunstroke); a kind whose columns are all empty reads back as
 * null.
 */
public final class WeatherCardCacheDao_Impl implements WeatherCardCacheDao {
  /**
   * All statements and transactions go through this database. Its invalidation tracker also drives
   * the LiveData returned by observeByCity.
   */
  private final RoomDatabase __db;

  /**
   * Built once per DAO instance. Each insertCards call uses it to acquire, bind and execute the
   * INSERT OR REPLACE statement.
   */
  private final EntityInsertionAdapter<CardEntitiesResp> __insertionAdapterOfCardEntitiesResp;

  /**
   * A reusable DELETE statement. Each acquire must be matched by a release so that the next
   * deleteByCity call can take the statement again.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByCity;

  /**
   * The database is stored before the two statement objects are created, because both are
   * constructed against it.
   */
  public WeatherCardCacheDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCardEntitiesResp = new EntityInsertionAdapter<CardEntitiesResp>(__db) {
      @Override
      public String createQuery() {
        // Placeholder n binds the nth listed column. The column names are the prefix sport,
        // allergy or sunstroke joined directly to the field name, so sport plus tod_level gives
        // sporttod_level. Each block lists the same 29 fields in the same order. Adding a field
        // therefore needs a column in each block, and every later bind index shifts.
        return "INSERT OR REPLACE INTO `weather_cards` (`city_id`,`sportclassify_name`,`sportclassify_no`,`sportcard_title`,`sportcard_desc`,`sportcard_rate`,`sportcard_time`,`sportpic_url`,`sportlabel_words`,`sportlabel_color`,`sportwords_color`,`sportbutton_words`,`sporttod_level`,`sporttod_level_color`,`sportmax_level`,`sporttod_date`,`sporttod_desc`,`sporttod_sub_desc`,`sporttod_icon_url`,`sporttom_level`,`sporttom_date`,`sporttom_desc`,`sporttom_icon_url`,`sportdat_level`,`sportlink_param`,`sportlink_sub_type`,`sportlink_type`,`sportcreate_time`,`sportsort`,`sportdatas`,`allergyclassify_name`,`allergyclassify_no`,`allergycard_title`,`allergycard_desc`,`allergycard_rate`,`allergycard_time`,`allergypic_url`,`allergylabel_words`,`allergylabel_color`,`allergywords_color`,`allergybutton_words`,`allergytod_level`,`allergytod_level_color`,`allergymax_level`,`allergytod_date`,`allergytod_desc`,`allergytod_sub_desc`,`allergytod_icon_url`,`allergytom_level`,`allergytom_date`,`allergytom_desc`,`allergytom_icon_url`,`allergydat_level`,`allergylink_param`,`allergylink_sub_type`,`allergylink_type`,`allergycreate_time`,`allergysort`,`allergydatas`,`sunstrokeclassify_name`,`sunstrokeclassify_no`,`sunstrokecard_title`,`sunstrokecard_desc`,`sunstrokecard_rate`,`sunstrokecard_time`,`sunstrokepic_url`,`sunstrokelabel_words`,`sunstrokelabel_color`,`sunstrokewords_color`,`sunstrokebutton_words`,`sunstroketod_level`,`sunstroketod_level_color`,`sunstrokemax_level`,`sunstroketod_date`,`sunstroketod_desc`,`sunstroketod_sub_desc`,`sunstroketod_icon_url`,`sunstroketom_level`,`sunstroketom_date`,`sunstroketom_desc`,`sunstroketom_icon_url`,`sunstrokedat_level`,`sunstrokelink_param`,`sunstrokelink_sub_type`,`sunstrokelink_type`,`sunstrokecreate_time`,`sunstrokesort`,`sunstrokedatas`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Binds one value per insert. Indices are 1-based, and each must equal the column's position
      // in the list above.
      @Override
      public void bind(SupportSQLiteStatement stmt, CardEntitiesResp value) {
        // city_id is bound even when all three cards are null, so such a row still exists. It
        // reads back as a result whose three cards are null. value itself must not be null,
        // because its fields are read without a check.
        stmt.bindLong(1, value.cityID);
        final CardBaseEntity _sport = value.sport_card;
        // This check decides between filling the sport block and writing 29 NULLs. The three
        // blocks are handled independently, so any combination of cards may be present.
        if (_sport != null) {
          // Nullable strings take the bindNull branch because bindString does not accept null. A
          // null field is stored as SQL NULL and comes back as null.
          if (_sport.classify_name == null) {
            stmt.bindNull(2);
          } else {
            stmt.bindString(2, _sport.classify_name);
          }
          if (_sport.classify_no == null) {
            stmt.bindNull(3);
          } else {
            stmt.bindString(3, _sport.classify_no);
          }
          if (_sport.card_title == null) {
            stmt.bindNull(4);
          } else {
            stmt.bindString(4, _sport.card_title);
          }
          if (_sport.card_desc == null) {
            stmt.bindNull(5);
          } else {
            stmt.bindString(5, _sport.card_desc);
          }
          // Integer fields are bound with no null branch. For a present card this column is
          // therefore never NULL, even when card_rate is 0, and that is what keeps a present card
          // apart from an absent one on read.
          stmt.bindLong(6, _sport.card_rate);
          // The card_time array is stored as a single TEXT value made by WeatherCardTypeConverter.
          // If the converter returns null, the column holds NULL.
          final String _tmp7 = WeatherCardTypeConverter.fromStringArray(_sport.card_time);
          if (_tmp7 == null) {
            stmt.bindNull(7);
          } else {
            stmt.bindString(7, _tmp7);
          }
          if (_sport.pic_url == null) {
            stmt.bindNull(8);
          } else {
            stmt.bindString(8, _sport.pic_url);
          }
          if (_sport.label_words == null) {
            stmt.bindNull(9);
          } else {
            stmt.bindString(9, _sport.label_words);
          }
          if (_sport.label_color == null) {
            stmt.bindNull(10);
          } else {
            stmt.bindString(10, _sport.label_color);
          }
          if (_sport.words_color == null) {
            stmt.bindNull(11);
          } else {
            stmt.bindString(11, _sport.words_color);
          }
          if (_sport.button_words == null) {
            stmt.bindNull(12);
          } else {
            stmt.bindString(12, _sport.button_words);
          }
          // tod_level, max_level, tom_level and dat_level (indices 13, 15, 20 and 24) are written
          // as plain integers. Only the string fields around them can be NULL.
          stmt.bindLong(13, _sport.tod_level);
          if (_sport.tod_level_color == null) {
            stmt.bindNull(14);
          } else {
            stmt.bindString(14, _sport.tod_level_color);
          }
          stmt.bindLong(15, _sport.max_level);
          if (_sport.tod_date == null) {
            stmt.bindNull(16);
          } else {
            stmt.bindString(16, _sport.tod_date);
          }
          if (_sport.tod_desc == null) {
            stmt.bindNull(17);
          } else {
            stmt.bindString(17, _sport.tod_desc);
          }
          if (_sport.tod_sub_desc == null) {
            stmt.bindNull(18);
          } else {
            stmt.bindString(18, _sport.tod_sub_desc);
          }
          if (_sport.tod_icon_url == null) {
            stmt.bindNull(19);
          } else {
            stmt.bindString(19, _sport.tod_icon_url);
          }
          stmt.bindLong(20, _sport.tom_level);
          if (_sport.tom_date == null) {
            stmt.bindNull(21);
          } else {
            stmt.bindString(21, _sport.tom_date);
          }
          if (_sport.tom_desc == null) {
            stmt.bindNull(22);
          } else {
            stmt.bindString(22, _sport.tom_desc);
          }
          if (_sport.tom_icon_url == null) {
            stmt.bindNull(23);
          } else {
            stmt.bindString(23, _sport.tom_icon_url);
          }
          stmt.bindLong(24, _sport.dat_level);
          if (_sport.link_param == null) {
            stmt.bindNull(25);
          } else {
            stmt.bindString(25, _sport.link_param);
          }
          // link_sub_type, link_type, create_time and sort fill indices 26–29. On read,
          // create_time uses getLong and the others use getInt.
          stmt.bindLong(26, _sport.link_sub_type);
          stmt.bindLong(27, _sport.link_type);
          stmt.bindLong(28, _sport.create_time);
          stmt.bindLong(29, _sport.sort);
          // datas is turned into TEXT by fromDataList and closes the sport block at index 30.
          // toDataList reverses this when the row is read.
          final String _tmp30 = WeatherCardTypeConverter.fromDataList(_sport.datas);
          if (_tmp30 == null) {
            stmt.bindNull(30);
          } else {
            stmt.bindString(30, _tmp30);
          }
        } else {
          // With no sport card, every one of its 29 columns is NULL, including the integer ones.
          // observeByCity tests for exactly this all-NULL block to return sport_card as null.
          // These calls must therefore cover 2 through 30 with no gap.
          stmt.bindNull(2);
          stmt.bindNull(3);
          stmt.bindNull(4);
          stmt.bindNull(5);
          stmt.bindNull(6);
          stmt.bindNull(7);
          stmt.bindNull(8);
          stmt.bindNull(9);
          stmt.bindNull(10);
          stmt.bindNull(11);
          stmt.bindNull(12);
          stmt.bindNull(13);
          stmt.bindNull(14);
          stmt.bindNull(15);
          stmt.bindNull(16);
          stmt.bindNull(17);
          stmt.bindNull(18);
          stmt.bindNull(19);
          stmt.bindNull(20);
          stmt.bindNull(21);
          stmt.bindNull(22);
          stmt.bindNull(23);
          stmt.bindNull(24);
          stmt.bindNull(25);
          stmt.bindNull(26);
          stmt.bindNull(27);
          stmt.bindNull(28);
          stmt.bindNull(29);
          stmt.bindNull(30);
        }
        // The allergy block has the same layout as the sport block, shifted by 29. For example,
        // tod_level moves from 13 to 42 and datas from 30 to 59.
        final CardBaseEntity _allergy = value.allergy_card;
        if (_allergy != null) {
          if (_allergy.classify_name == null) {
            stmt.bindNull(31);
          } else {
            stmt.bindString(31, _allergy.classify_name);
          }
          if (_allergy.classify_no == null) {
            stmt.bindNull(32);
          } else {
            stmt.bindString(32, _allergy.classify_no);
          }
          if (_allergy.card_title == null) {
            stmt.bindNull(33);
          } else {
            stmt.bindString(33, _allergy.card_title);
          }
          if (_allergy.card_desc == null) {
            stmt.bindNull(34);
          } else {
            stmt.bindString(34, _allergy.card_desc);
          }
          // allergycard_rate at 35 is bound without a null branch, so every stored allergy card
          // has this column set.
          stmt.bindLong(35, _allergy.card_rate);
          final String _tmp36 = WeatherCardTypeConverter.fromStringArray(_allergy.card_time);
          if (_tmp36 == null) {
            stmt.bindNull(36);
          } else {
            stmt.bindString(36, _tmp36);
          }
          if (_allergy.pic_url == null) {
            stmt.bindNull(37);
          } else {
            stmt.bindString(37, _allergy.pic_url);
          }
          if (_allergy.label_words == null) {
            stmt.bindNull(38);
          } else {
            stmt.bindString(38, _allergy.label_words);
          }
          if (_allergy.label_color == null) {
            stmt.bindNull(39);
          } else {
            stmt.bindString(39, _allergy.label_color);
          }
          if (_allergy.words_color == null) {
            stmt.bindNull(40);
          } else {
            stmt.bindString(40, _allergy.words_color);
          }
          if (_allergy.button_words == null) {
            stmt.bindNull(41);
          } else {
            stmt.bindString(41, _allergy.button_words);
          }
          // The integer fields of this block (42, 44, 49, 53 and 55–58) follow the sport positions
          // plus 29.
          stmt.bindLong(42, _allergy.tod_level);
          if (_allergy.tod_level_color == null) {
            stmt.bindNull(43);
          } else {
            stmt.bindString(43, _allergy.tod_level_color);
          }
          stmt.bindLong(44, _allergy.max_level);
          if (_allergy.tod_date == null) {
            stmt.bindNull(45);
          } else {
            stmt.bindString(45, _allergy.tod_date);
          }
          if (_allergy.tod_desc == null) {
            stmt.bindNull(46);
          } else {
            stmt.bindString(46, _allergy.tod_desc);
          }
          if (_allergy.tod_sub_desc == null) {
            stmt.bindNull(47);
          } else {
            stmt.bindString(47, _allergy.tod_sub_desc);
          }
          if (_allergy.tod_icon_url == null) {
            stmt.bindNull(48);
          } else {
            stmt.bindString(48, _allergy.tod_icon_url);
          }
          stmt.bindLong(49, _allergy.tom_level);
          if (_allergy.tom_date == null) {
            stmt.bindNull(50);
          } else {
            stmt.bindString(50, _allergy.tom_date);
          }
          if (_allergy.tom_desc == null) {
            stmt.bindNull(51);
          } else {
            stmt.bindString(51, _allergy.tom_desc);
          }
          if (_allergy.tom_icon_url == null) {
            stmt.bindNull(52);
          } else {
            stmt.bindString(52, _allergy.tom_icon_url);
          }
          stmt.bindLong(53, _allergy.dat_level);
          if (_allergy.link_param == null) {
            stmt.bindNull(54);
          } else {
            stmt.bindString(54, _allergy.link_param);
          }
          stmt.bindLong(55, _allergy.link_sub_type);
          stmt.bindLong(56, _allergy.link_type);
          stmt.bindLong(57, _allergy.create_time);
          stmt.bindLong(58, _allergy.sort);
          // datas closes the allergy block at 59. The sunstroke block starts right after it, at
          // 60.
          final String _tmp59 = WeatherCardTypeConverter.fromDataList(_allergy.datas);
          if (_tmp59 == null) {
            stmt.bindNull(59);
          } else {
            stmt.bindString(59, _tmp59);
          }
        } else {
          // With no allergy card, 31–59 are all NULL, and observeByCity then sets allergy_card to
          // null.
          stmt.bindNull(31);
          stmt.bindNull(32);
          stmt.bindNull(33);
          stmt.bindNull(34);
          stmt.bindNull(35);
          stmt.bindNull(36);
          stmt.bindNull(37);
          stmt.bindNull(38);
          stmt.bindNull(39);
          stmt.bindNull(40);
          stmt.bindNull(41);
          stmt.bindNull(42);
          stmt.bindNull(43);
          stmt.bindNull(44);
          stmt.bindNull(45);
          stmt.bindNull(46);
          stmt.bindNull(47);
          stmt.bindNull(48);
          stmt.bindNull(49);
          stmt.bindNull(50);
          stmt.bindNull(51);
          stmt.bindNull(52);
          stmt.bindNull(53);
          stmt.bindNull(54);
          stmt.bindNull(55);
          stmt.bindNull(56);
          stmt.bindNull(57);
          stmt.bindNull(58);
          stmt.bindNull(59);
        }
        // The sunstroke columns are filled from siriasis_card, and the read side puts them back
        // into the same field. Each index is the sport index plus 58. For example, card_rate moves
        // from 6 to 64 and datas from 30 to 88.
        final CardBaseEntity _sunstroke = value.siriasis_card;
        if (_sunstroke != null) {
          if (_sunstroke.classify_name == null) {
            stmt.bindNull(60);
          } else {
            stmt.bindString(60, _sunstroke.classify_name);
          }
          if (_sunstroke.classify_no == null) {
            stmt.bindNull(61);
          } else {
            stmt.bindString(61, _sunstroke.classify_no);
          }
          if (_sunstroke.card_title == null) {
            stmt.bindNull(62);
          } else {
            stmt.bindString(62, _sunstroke.card_title);
          }
          if (_sunstroke.card_desc == null) {
            stmt.bindNull(63);
          } else {
            stmt.bindString(63, _sunstroke.card_desc);
          }
          stmt.bindLong(64, _sunstroke.card_rate);
          final String _tmp65 = WeatherCardTypeConverter.fromStringArray(_sunstroke.card_time);
          if (_tmp65 == null) {
            stmt.bindNull(65);
          } else {
            stmt.bindString(65, _tmp65);
          }
          if (_sunstroke.pic_url == null) {
            stmt.bindNull(66);
          } else {
            stmt.bindString(66, _sunstroke.pic_url);
          }
          if (_sunstroke.label_words == null) {
            stmt.bindNull(67);
          } else {
            stmt.bindString(67, _sunstroke.label_words);
          }
          if (_sunstroke.label_color == null) {
            stmt.bindNull(68);
          } else {
            stmt.bindString(68, _sunstroke.label_color);
          }
          if (_sunstroke.words_color == null) {
            stmt.bindNull(69);
          } else {
            stmt.bindString(69, _sunstroke.words_color);
          }
          if (_sunstroke.button_words == null) {
            stmt.bindNull(70);
          } else {
            stmt.bindString(70, _sunstroke.button_words);
          }
          // sunstroketod_level at 71 is the sport index 13 plus 58. The same offset holds for 73,
          // 78, 82 and 84–87.
          stmt.bindLong(71, _sunstroke.tod_level);
          if (_sunstroke.tod_level_color == null) {
            stmt.bindNull(72);
          } else {
            stmt.bindString(72, _sunstroke.tod_level_color);
          }
          stmt.bindLong(73, _sunstroke.max_level);
          if (_sunstroke.tod_date == null) {
            stmt.bindNull(74);
          } else {
            stmt.bindString(74, _sunstroke.tod_date);
          }
          if (_sunstroke.tod_desc == null) {
            stmt.bindNull(75);
          } else {
            stmt.bindString(75, _sunstroke.tod_desc);
          }
          if (_sunstroke.tod_sub_desc == null) {
            stmt.bindNull(76);
          } else {
            stmt.bindString(76, _sunstroke.tod_sub_desc);
          }
          if (_sunstroke.tod_icon_url == null) {
            stmt.bindNull(77);
          } else {
            stmt.bindString(77, _sunstroke.tod_icon_url);
          }
          stmt.bindLong(78, _sunstroke.tom_level);
          if (_sunstroke.tom_date == null) {
            stmt.bindNull(79);
          } else {
            stmt.bindString(79, _sunstroke.tom_date);
          }
          if (_sunstroke.tom_desc == null) {
            stmt.bindNull(80);
          } else {
            stmt.bindString(80, _sunstroke.tom_desc);
          }
          if (_sunstroke.tom_icon_url == null) {
            stmt.bindNull(81);
          } else {
            stmt.bindString(81, _sunstroke.tom_icon_url);
          }
          stmt.bindLong(82, _sunstroke.dat_level);
          if (_sunstroke.link_param == null) {
            stmt.bindNull(83);
          } else {
            stmt.bindString(83, _sunstroke.link_param);
          }
          stmt.bindLong(84, _sunstroke.link_sub_type);
          stmt.bindLong(85, _sunstroke.link_type);
          stmt.bindLong(86, _sunstroke.create_time);
          stmt.bindLong(87, _sunstroke.sort);
          // Index 88 is the last of the statement's 88 placeholders.
          final String _tmp88 = WeatherCardTypeConverter.fromDataList(_sunstroke.datas);
          if (_tmp88 == null) {
            stmt.bindNull(88);
          } else {
            stmt.bindString(88, _tmp88);
          }
        } else {
          // With no sunstroke card, 60–88 are all NULL. The read side maps this pattern back to a
          // null siriasis_card.
          stmt.bindNull(60);
          stmt.bindNull(61);
          stmt.bindNull(62);
          stmt.bindNull(63);
          stmt.bindNull(64);
          stmt.bindNull(65);
          stmt.bindNull(66);
          stmt.bindNull(67);
          stmt.bindNull(68);
          stmt.bindNull(69);
          stmt.bindNull(70);
          stmt.bindNull(71);
          stmt.bindNull(72);
          stmt.bindNull(73);
          stmt.bindNull(74);
          stmt.bindNull(75);
          stmt.bindNull(76);
          stmt.bindNull(77);
          stmt.bindNull(78);
          stmt.bindNull(79);
          stmt.bindNull(80);
          stmt.bindNull(81);
          stmt.bindNull(82);
          stmt.bindNull(83);
          stmt.bindNull(84);
          stmt.bindNull(85);
          stmt.bindNull(86);
          stmt.bindNull(87);
          stmt.bindNull(88);
        }
      }
    };
    // deleteByCity binds this DELETE on each call. SharedSQLiteStatement compiles it once and
    // hands the same statement out again while no one else holds it.
    this.__preparedStmtOfDeleteByCity = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM weather_cards WHERE city_id = ?";
      }
    };
  }

  @Override
  public void insertCards(CardEntitiesResp cards) {
    // The method refuses to run inside a suspending transaction, where blocking calls are not
    // allowed. The call itself blocks until the write ends.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Writes one row per call. With REPLACE conflict handling, a row that already holds the same
      // unique key is removed before the new one is written. Inserting a city again therefore
      // overwrites all three card blocks, and a card missing from the new value becomes NULL
      // columns.
      __insertionAdapterOfCardEntitiesResp.insert(cards);
      // Only this mark commits. If insert throws, endTransaction in finally rolls the write back
      // and the exception propagates to the caller.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByCity(int cityId) {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired and bound before the transaction begins. It is released in finally
    // so that a failed delete does not leave it taken.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByCity.acquire();
    _stmt.bindLong(1, cityId);
    __db.beginTransaction();
    try {
      // The affected-row count is discarded, so deleting a city with no row does nothing. A
      // committed delete invalidates weather_cards, which runs any active observer's query again.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Release comes after endTransaction, whether the delete succeeded or threw.
      __preparedStmtOfDeleteByCity.release(_stmt);
    }
  }

  @Override
  public LiveData<CardEntitiesResp> observeByCity(int cityId) {
    // The query comes from a shared pool with one argument slot and is bound once here. The same
    // bound query serves every later run of the LiveData.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM weather_cards WHERE city_id = ?", 1);
    _statement.bindLong(1, cityId);
    // The LiveData watches only the weather_cards table. A committed write to it for any city, not
    // just this one, runs call() again while the LiveData is active. false means the query is not
    // wrapped in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"weather_cards"}, false, new Callable<CardEntitiesResp>() {
      @Override
      public CardEntitiesResp call() throws Exception {
        // false means the cursor is not copied into memory first, and null means no cancellation
        // signal is passed.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // A city with no row, because it was never inserted or was deleted, yields null, and
          // observers must handle that. Only the first row is read.
          if (!_cursor.moveToFirst()) {
            return null;
          }
          final CardEntitiesResp _result = new CardEntitiesResp();
          // getColumnIndexOrThrow throws IllegalArgumentException when a column is missing from
          // the result. The names read here must therefore match the ones in createQuery.
          _result.cityID = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "city_id"));
          final CardBaseEntity _sport;
          // The sport card is null only when all 29 sport columns are NULL. The && stops at the
          // first non-NULL column, and the ! then builds the card. bind writes the integer columns
          // for any present card, so sportcard_rate alone makes a stored card non-null, even if
          // all its strings are null.
          if (!(_cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "sportclassify_name")) && _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "sportclassify_no")) && _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "sportcard_title")) && _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "sportcard_desc")) && _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "sportcard_rate")) && _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "sportcard_time")) && _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "sportpic_url")) && _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "sportlabel_words")) && _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "sportlabel_color")) && _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "sportwords_color")) && _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "sportbutton_words")) && _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "sporttod_level")) && _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "sporttod_level_color")) && _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "sportmax_level")) && _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "sporttod_date")) && _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "sporttod_desc")) && _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "sporttod_sub_desc")) && _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "sporttod_icon_url")) && _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "sporttom_level")) && _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "sporttom_date")) && _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "sporttom_desc")) && _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "sporttom_icon_url")) && _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "sportdat_level")) && _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "sportlink_param")) && _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "sportlink_sub_type")) && _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "sportlink_type")) && _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "sportcreate_time")) && _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "sportsort")) && _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "sportdatas")))) {
            _sport = new CardBaseEntity();
            // Each string field is read only when its column is not NULL, so NULL stays null
            // instead of going through getString.
            _sport.classify_name = _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "sportclassify_name")) ? null : _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "sportclassify_name"));
            _sport.classify_no = _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "sportclassify_no")) ? null : _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "sportclassify_no"));
            _sport.card_title = _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "sportcard_title")) ? null : _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "sportcard_title"));
            _sport.card_desc = _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "sportcard_desc")) ? null : _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "sportcard_desc"));
            // Integer columns are read with getInt without a NULL check. They are NULL only when
            // the whole card is absent, and in that case this branch is not entered.
            _sport.card_rate = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "sportcard_rate"));
            // card_time is passed back through WeatherCardTypeConverter.toStringArray. A NULL
            // column is passed to it as null, and the converter decides the resulting array.
            _sport.card_time = WeatherCardTypeConverter.toStringArray(_cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "sportcard_time")) ? null : _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "sportcard_time")));
            _sport.pic_url = _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "sportpic_url")) ? null : _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "sportpic_url"));
            _sport.label_words = _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "sportlabel_words")) ? null : _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "sportlabel_words"));
            _sport.label_color = _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "sportlabel_color")) ? null : _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "sportlabel_color"));
            _sport.words_color = _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "sportwords_color")) ? null : _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "sportwords_color"));
            _sport.button_words = _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "sportbutton_words")) ? null : _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "sportbutton_words"));
            _sport.tod_level = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "sporttod_level"));
            _sport.tod_level_color = _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "sporttod_level_color")) ? null : _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "sporttod_level_color"));
            _sport.max_level = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "sportmax_level"));
            _sport.tod_date = _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "sporttod_date")) ? null : _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "sporttod_date"));
            _sport.tod_desc = _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "sporttod_desc")) ? null : _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "sporttod_desc"));
            _sport.tod_sub_desc = _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "sporttod_sub_desc")) ? null : _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "sporttod_sub_desc"));
            _sport.tod_icon_url = _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "sporttod_icon_url")) ? null : _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "sporttod_icon_url"));
            _sport.tom_level = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "sporttom_level"));
            _sport.tom_date = _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "sporttom_date")) ? null : _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "sporttom_date"));
            _sport.tom_desc = _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "sporttom_desc")) ? null : _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "sporttom_desc"));
            _sport.tom_icon_url = _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "sporttom_icon_url")) ? null : _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "sporttom_icon_url"));
            _sport.dat_level = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "sportdat_level"));
            _sport.link_param = _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "sportlink_param")) ? null : _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "sportlink_param"));
            _sport.link_sub_type = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "sportlink_sub_type"));
            _sport.link_type = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "sportlink_type"));
            // create_time is the only field read with getLong, matching the 64-bit value written
            // by bindLong at index 28.
            _sport.create_time = _cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "sportcreate_time"));
            _sport.sort = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "sportsort"));
            // datas is rebuilt by toDataList from the stored TEXT, the reverse of fromDataList in
            // bind.
            _sport.datas = WeatherCardTypeConverter.toDataList(_cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "sportdatas")) ? null : _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "sportdatas")));
          } else {
            _sport = null;
          }
          // The field is assigned even when null, so the result mirrors the stored block exactly.
          _result.sport_card = _sport;
          // Example: a row written with only a sport card has 2–30 set and 31–88 NULL. It reads
          // back with sport_card filled and allergy_card and siriasis_card null.
          final CardBaseEntity _allergy;
          // This is the same all-NULL test over the allergy prefix. For any stored allergy card,
          // allergycard_rate is already non-NULL.
          if (!(_cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "allergyclassify_name")) && _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "allergyclassify_no")) && _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "allergycard_title")) && _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "allergycard_desc")) && _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "allergycard_rate")) && _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "allergycard_time")) && _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "allergypic_url")) && _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "allergylabel_words")) && _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "allergylabel_color")) && _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "allergywords_color")) && _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "allergybutton_words")) && _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "allergytod_level")) && _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "allergytod_level_color")) && _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "allergymax_level")) && _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "allergytod_date")) && _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "allergytod_desc")) && _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "allergytod_sub_desc")) && _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "allergytod_icon_url")) && _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "allergytom_level")) && _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "allergytom_date")) && _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "allergytom_desc")) && _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "allergytom_icon_url")) && _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "allergydat_level")) && _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "allergylink_param")) && _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "allergylink_sub_type")) && _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "allergylink_type")) && _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "allergycreate_time")) && _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "allergysort")) && _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "allergydatas")))) {
            _allergy = new CardBaseEntity();
            _allergy.classify_name = _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "allergyclassify_name")) ? null : _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "allergyclassify_name"));
            _allergy.classify_no = _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "allergyclassify_no")) ? null : _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "allergyclassify_no"));
            _allergy.card_title = _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "allergycard_title")) ? null : _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "allergycard_title"));
            _allergy.card_desc = _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "allergycard_desc")) ? null : _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "allergycard_desc"));
            // allergycard_rate, like the other integer columns of the block, is read directly with
            // getInt.
            _allergy.card_rate = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "allergycard_rate"));
            _allergy.card_time = WeatherCardTypeConverter.toStringArray(_cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "allergycard_time")) ? null : _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "allergycard_time")));
            _allergy.pic_url = _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "allergypic_url")) ? null : _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "allergypic_url"));
            _allergy.label_words = _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "allergylabel_words")) ? null : _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "allergylabel_words"));
            _allergy.label_color = _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "allergylabel_color")) ? null : _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "allergylabel_color"));
            _allergy.words_color = _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "allergywords_color")) ? null : _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "allergywords_color"));
            _allergy.button_words = _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "allergybutton_words")) ? null : _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "allergybutton_words"));
            _allergy.tod_level = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "allergytod_level"));
            _allergy.tod_level_color = _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "allergytod_level_color")) ? null : _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "allergytod_level_color"));
            _allergy.max_level = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "allergymax_level"));
            _allergy.tod_date = _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "allergytod_date")) ? null : _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "allergytod_date"));
            _allergy.tod_desc = _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "allergytod_desc")) ? null : _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "allergytod_desc"));
            _allergy.tod_sub_desc = _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "allergytod_sub_desc")) ? null : _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "allergytod_sub_desc"));
            _allergy.tod_icon_url = _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "allergytod_icon_url")) ? null : _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "allergytod_icon_url"));
            _allergy.tom_level = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "allergytom_level"));
            _allergy.tom_date = _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "allergytom_date")) ? null : _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "allergytom_date"));
            _allergy.tom_desc = _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "allergytom_desc")) ? null : _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "allergytom_desc"));
            _allergy.tom_icon_url = _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "allergytom_icon_url")) ? null : _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "allergytom_icon_url"));
            _allergy.dat_level = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "allergydat_level"));
            _allergy.link_param = _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "allergylink_param")) ? null : _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "allergylink_param"));
            _allergy.link_sub_type = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "allergylink_sub_type"));
            _allergy.link_type = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "allergylink_type"));
            _allergy.create_time = _cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "allergycreate_time"));
            _allergy.sort = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "allergysort"));
            // The allergy datas column is rebuilt by the same converter as sport's. A NULL column
            // is handed to it as null.
            _allergy.datas = WeatherCardTypeConverter.toDataList(_cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "allergydatas")) ? null : _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "allergydatas")));
          } else {
            _allergy = null;
          }
          // allergy_card is set independently of sport_card, so any mix of present and absent
          // cards can come back.
          _result.allergy_card = _allergy;
          final CardBaseEntity _sunstroke;
          // This test uses the sunstroke prefix, but the card it builds goes into siriasis_card,
          // the same field that bind reads from for indices 60–88.
          if (!(_cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "sunstrokeclassify_name")) && _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "sunstrokeclassify_no")) && _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "sunstrokecard_title")) && _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "sunstrokecard_desc")) && _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "sunstrokecard_rate")) && _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "sunstrokecard_time")) && _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "sunstrokepic_url")) && _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "sunstrokelabel_words")) && _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "sunstrokelabel_color")) && _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "sunstrokewords_color")) && _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "sunstrokebutton_words")) && _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "sunstroketod_level")) && _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "sunstroketod_level_color")) && _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "sunstrokemax_level")) && _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "sunstroketod_date")) && _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "sunstroketod_desc")) && _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "sunstroketod_sub_desc")) && _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "sunstroketod_icon_url")) && _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "sunstroketom_level")) && _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "sunstroketom_date")) && _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "sunstroketom_desc")) && _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "sunstroketom_icon_url")) && _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "sunstrokedat_level")) && _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "sunstrokelink_param")) && _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "sunstrokelink_sub_type")) && _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "sunstrokelink_type")) && _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "sunstrokecreate_time")) && _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "sunstrokesort")) && _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "sunstrokedatas")))) {
            _sunstroke = new CardBaseEntity();
            _sunstroke.classify_name = _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "sunstrokeclassify_name")) ? null : _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "sunstrokeclassify_name"));
            _sunstroke.classify_no = _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "sunstrokeclassify_no")) ? null : _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "sunstrokeclassify_no"));
            _sunstroke.card_title = _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "sunstrokecard_title")) ? null : _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "sunstrokecard_title"));
            _sunstroke.card_desc = _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "sunstrokecard_desc")) ? null : _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "sunstrokecard_desc"));
            // sunstrokecard_rate is never NULL for a stored sunstroke card, since bind writes it
            // unconditionally.
            _sunstroke.card_rate = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "sunstrokecard_rate"));
            _sunstroke.card_time = WeatherCardTypeConverter.toStringArray(_cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "sunstrokecard_time")) ? null : _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "sunstrokecard_time")));
            _sunstroke.pic_url = _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "sunstrokepic_url")) ? null : _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "sunstrokepic_url"));
            _sunstroke.label_words = _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "sunstrokelabel_words")) ? null : _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "sunstrokelabel_words"));
            _sunstroke.label_color = _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "sunstrokelabel_color")) ? null : _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "sunstrokelabel_color"));
            _sunstroke.words_color = _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "sunstrokewords_color")) ? null : _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "sunstrokewords_color"));
            _sunstroke.button_words = _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "sunstrokebutton_words")) ? null : _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "sunstrokebutton_words"));
            _sunstroke.tod_level = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "sunstroketod_level"));
            _sunstroke.tod_level_color = _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "sunstroketod_level_color")) ? null : _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "sunstroketod_level_color"));
            _sunstroke.max_level = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "sunstrokemax_level"));
            _sunstroke.tod_date = _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "sunstroketod_date")) ? null : _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "sunstroketod_date"));
            _sunstroke.tod_desc = _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "sunstroketod_desc")) ? null : _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "sunstroketod_desc"));
            _sunstroke.tod_sub_desc = _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "sunstroketod_sub_desc")) ? null : _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "sunstroketod_sub_desc"));
            _sunstroke.tod_icon_url = _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "sunstroketod_icon_url")) ? null : _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "sunstroketod_icon_url"));
            _sunstroke.tom_level = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "sunstroketom_level"));
            _sunstroke.tom_date = _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "sunstroketom_date")) ? null : _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "sunstroketom_date"));
            _sunstroke.tom_desc = _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "sunstroketom_desc")) ? null : _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "sunstroketom_desc"));
            _sunstroke.tom_icon_url = _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "sunstroketom_icon_url")) ? null : _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "sunstroketom_icon_url"));
            _sunstroke.dat_level = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "sunstrokedat_level"));
            _sunstroke.link_param = _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "sunstrokelink_param")) ? null : _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "sunstrokelink_param"));
            _sunstroke.link_sub_type = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "sunstrokelink_sub_type"));
            _sunstroke.link_type = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "sunstrokelink_type"));
            // create_time is again read with getLong, to match the bindLong at index 86.
            _sunstroke.create_time = _cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "sunstrokecreate_time"));
            _sunstroke.sort = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "sunstrokesort"));
            _sunstroke.datas = WeatherCardTypeConverter.toDataList(_cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "sunstrokedatas")) ? null : _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "sunstrokedatas")));
          } else {
            _sunstroke = null;
          }
          // siriasis_card receives the card built from the sunstroke columns, or null when that
          // block is empty.
          _result.siriasis_card = _sunstroke;
          // A new CardEntitiesResp is built on every run, so observers get a fresh object after
          // each invalidation rather than a changed old one.
          return _result;
        } finally {
          // The cursor is closed on every path, including the early null return and an exception
          // from a column lookup.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled query is returned to the pool only when the garbage collector finalizes this
        // Callable. It therefore stays bound for as long as the LiveData can still run it again.
        _statement.release();
      }
    });
  }

  /**
   * No converter instance is needed, because WeatherCardTypeConverter is called only through
   * static methods here.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
