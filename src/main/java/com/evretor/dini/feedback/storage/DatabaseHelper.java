/*
 * Keeps a local SQLite copy of the dining tables and the feedback questions in the database
 * "tableManager", schema version 1. onCreate and onUpgrade both drop and recreate the two tables,
 * so an upgrade discards every stored row. The insert methods open a writable database and close
 * it afterwards. The clear methods reuse the db field, reopening it when needed, and the load
 * methods map each result row to a model object.
 */
package com.evretor.dini.feedback.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evretor.dini.feedback.Models.QuestionModel;
import com.evretor.dini.feedback.Models.TableModel;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Shared by the clear methods and set by onCreate; because the insert methods close the
     * database they obtain, the clear methods check isOpen before reusing it.
     */
    private SQLiteDatabase db;

    public DatabaseHelper(Context context) {
        super(context, "tableManager", null, 1);

    }

    public void clearQuestions() {
        if (db == null || !db.isOpen()) {
            db = this.getWritableDatabase();
        }
        // Removes every row but keeps the table and its schema.
        db.execSQL("delete from questions");
    }

    public void insertQuestion(QuestionModel question) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // Column mapping: the question's order goes into QuestionId and its position into SortX,
        // and loadQuestions reads them back into the same fields.
        values.put("QuestionId", question.getOrder());
        values.put("Question", question.getText());
        values.put("QnType_ID", question.getType());
        values.put("SortX", question.getPosition());
        database.insert("questions", null, values);
        database.close();
    }

    public void insertTable(TableModel table) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("table_id", table.getCode());
        values.put("tablename", table.getTitle());

        db.insert("tables", null, values);
        db.close();
    }

    /**
     * Appends to the caller's list rather than replacing it, so two calls on the same list give
     * each table twice.
     */
    public void loadTables(ArrayList<TableModel> tableList) {
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT table_id, tablename FROM tables";

        Cursor cursor = db.rawQuery(selectQuery, null);
        // moveToFirst returns false on an empty table, which leaves the list unchanged.
        if (cursor.moveToFirst()) {
            do {
                TableModel table = new TableModel();
                table.setCode(cursor.getString(0));
                table.setTitle(cursor.getString(1));
                tableList.add(table);
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    public void clearTables() {
        if (db == null || !db.isOpen()) {
            db = this.getWritableDatabase();
        }
        db.execSQL("delete from tables");
    }

    public List<QuestionModel> loadQuestions() {
        List<QuestionModel> questions = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT QuestionId, QnType_ID, Question, SortX FROM questions";

        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                QuestionModel question = new QuestionModel();
                // Indexes follow the SELECT order, not the creation order: 0 QuestionId, 1
                // QnType_ID, 2 Question, 3 SortX.
                question.setOrder(Integer.parseInt(cursor.getString(0)));
                question.setType(Integer.parseInt(cursor.getString(1)));
                question.setText(cursor.getString(2));
                question.setPosition(Integer.parseInt(cursor.getString(3)));
                questions.add(question);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return questions;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        this.db = db;
        // Dropping first lets onUpgrade call onCreate even though both tables already exist.
        db.execSQL("DROP TABLE IF EXISTS tables");
        db.execSQL("DROP TABLE IF EXISTS questions");
        db.execSQL("CREATE TABLE tables(table_id TEXT, tablename TEXT)");
        db.execSQL("CREATE TABLE questions(QuestionId INTEGER, Question TEXT, QnType_ID INTEGER, SortX INTEGER )");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS tables");
        db.execSQL("DROP TABLE IF EXISTS questions");
        onCreate(db);
    }
}
