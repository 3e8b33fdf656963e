/*
 * Builds the tips SQLite database once from an SQL script in assets, then serves categories and
 * tips through parameterized queries. onCreate runs only when tips.db does not exist yet. The
 * version is fixed at 1 and onUpgrade does nothing. Each read method copies its rows into plain
 * model objects, then closes both the cursor and the helper, so callers get detached lists and the
 * next call reopens the database. unlockTips clears Locked flags, which changes the order getTips
 * returns and lowers countLockedTips.
 */
package com.obrevan.healthylifetips.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obrevan.healthylifetips.models.CategoryItem;
import com.obrevan.healthylifetips.models.Tip;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

// The tips database, created on first use from the SQL script in assets
public class AppDataLoader extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "tips.db";
    private static final String SCRIPT = "tips.sql";
    /**
     * readTip reads these columns by position, 0 for Id up to 5 for ShowImage, so this list and
     * that method must change together.
     */
    private static final String TIP_COLUMNS = "Id, Title, Description, Counter, Image, ShowImage";

    private final Context context;

    public AppDataLoader(Context context) {
        // Version 1 with no cursor factory. A higher version would call the empty onUpgrade, which
        // leaves the existing tables as they are.
        super(context, DATABASE_NAME, null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            InputStream in = context.getAssets().open(SCRIPT);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Copies the asset in 8 KB chunks until read returns -1 at end of stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            // Each statement ends with a semicolon at the end of its line.
            for (String statement : out.toString("UTF-8").split(";\\s*\n")) {
                // Pieces that are only whitespace are skipped instead of being passed to execSQL.
                if (!statement.trim().isEmpty()) {
                    db.execSQL(statement);
                }
            }
        } catch (IOException e) {
            // Rethrown as an unchecked exception because onCreate cannot declare IOException. The
            // helper's creation transaction then does not commit, so the error surfaces from the
            // open call that started creation, and the next open tries again.
            throw new IllegalStateException("Can't read " + SCRIPT, e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public List<CategoryItem> loadCategories() {
        List<CategoryItem> categories = new ArrayList<>();
        // Categories come back in ascending CId order.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT CId, Title, Image FROM category ORDER BY CId", null);
        try {
            while (cursor.moveToNext()) {
                CategoryItem category = new CategoryItem();
                category.CId = cursor.getInt(0);
                category.Title = cursor.getString(1);
                category.Image = cursor.getString(2);
                categories.add(category);
            }
        } finally {
            cursor.close();
            // close() shuts the helper's shared database. Every read method therefore leaves it
            // closed, and each call reopens it.
            close();
        }
        return categories;
    }

    // The category's tips by Counter, the still-locked ones last
    public List<Tip> getTips(int catId) {
        List<Tip> tips = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery("SELECT " + TIP_COLUMNS
                + " FROM tip WHERE CatId = ? ORDER BY Locked, Counter", new String[]{String.valueOf(catId)});
        try {
            while (cursor.moveToNext()) {
                tips.add(readTip(cursor));
            }
        } finally {
            cursor.close();
            close();
        }
        return tips;
    }

    public Tip getTip(int id) {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT " + TIP_COLUMNS + " FROM tip WHERE Id = ?",
                new String[]{String.valueOf(id)});
        try {
            // Returns null for an id that has no row, rather than throwing.
            return cursor.moveToFirst() ? readTip(cursor) : null;
        } finally {
            cursor.close();
            close();
        }
    }

    public int countLockedTips(int catId) {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM tip WHERE CatId = ? AND Locked = 1",
                new String[]{String.valueOf(catId)});
        try {
            // COUNT(*) always returns exactly one row, so moveToFirst needs no check. A category
            // with no locked tips gives 0.
            cursor.moveToFirst();
            return cursor.getInt(0);
        } finally {
            cursor.close();
            close();
        }
    }

    // Opens the next AppConfig.rewardCount locked tips of the category
    public void unlockTips(int catId) {
        try {
            // The subquery picks at most AppConfig.rewardCount locked tips with the lowest
            // Counter. With rewardCount 3 and only two locked tips left, both are unlocked and no
            // error occurs.
            getWritableDatabase().execSQL("UPDATE tip SET Locked = 0 WHERE Id IN (SELECT Id FROM tip"
                            + " WHERE CatId = ? AND Locked = 1 ORDER BY Counter LIMIT ?)",
                    new Object[]{catId, AppConfig.rewardCount});
        } finally {
            // Runs even when the update throws, so the database is closed after a failed unlock
            // too.
            close();
        }
    }

    private static Tip readTip(Cursor cursor) {
        Tip tip = new Tip();
        tip.Id = cursor.getInt(0);
        tip.Title = cursor.getString(1);
        tip.Description = cursor.getString(2);
        tip.Counter = cursor.getInt(3);
        tip.Image = cursor.getString(4);
        // ShowImage is true only when the stored value is 1. A 0 or any other number hides the
        // image.
        tip.ShowImage = cursor.getInt(5) == 1;
        return tip;
    }
}
