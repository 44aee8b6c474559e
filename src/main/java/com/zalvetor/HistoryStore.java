/*
 * Keeps up to 25 recent calculations in memory and saves them in shared preferences under a single
 * key. The list is written with Java serialization, and the resulting bytes are stored as an
 * ISO-8859-1 string. load reverses both steps, and any failure while loading wipes the saved
 * value.
 */
package com.zalvetor;

import android.content.SharedPreferences;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.LinkedList;
import java.util.List;

public class HistoryStore {

    List expressions;
    SharedPreferences prefs;
    String key;

    HistoryStore(SharedPreferences preferences) {
        this.prefs = preferences;
        key = "history";
    }

    public Expression getExpression(int position) {
        // Position 0 is the newest entry, which is the last one in the list.
        return (Expression) expressions.get(expressions.size() - position - 1);
    }

    public List getHistory() {
        return this.expressions;
    }

    public void add(List l, Double a, String s) {
        // A missing answer is stored as 0 and a missing string as empty.
        if (a == null) a = 0d;
        if (s == null) s = "";

        if (this.expressions == null) {
            this.expressions = new LinkedList();
        } else if (this.expressions.size() > 24) {
            this.expressions.remove(0);
        }

        this.expressions.add(new Expression(l, a, s));
    }

    public void save() {
        ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
        try {
            ObjectOutput out = new ObjectOutputStream(arrayOutputStream);
            out.writeObject(this.expressions);
            out.close();
            // ISO-8859-1 maps each byte to one character and back, so the serialized bytes survive
            // the string round trip. An IOException before the commit leaves the earlier saved
            // value in place.
            String encode = arrayOutputStream.toString("ISO-8859-1");
            prefs.edit().putString(this.key, encode).commit();
        } catch (IOException e) {
        }
    }

    @SuppressWarnings("unchecked")
    public void load() {
        try {
            String decode = prefs.getString(this.key, null);
            if (decode != null) {
                ByteArrayInputStream inputStream = new ByteArrayInputStream(decode.getBytes("ISO-8859-1"));
                ObjectInputStream objectInputStream = new ObjectInputStream(inputStream);
                this.expressions = (List) objectInputStream.readObject();
                objectInputStream.close();
            } else {
                // With no saved value the list is null, and add creates it on first use.
                this.expressions = null;
            }
        } catch (ClassNotFoundException e) {
            // Any read, class or cast failure discards both the in-memory list and the saved
            // value.
            clear();
        } catch (IOException e2) {
            clear();
        } catch (ClassCastException e3) {
            clear();
        } catch (Exception e) {
            clear();
        }
    }

    public void clear() {
        if (this.expressions != null) {
            this.expressions.clear();
        }
        // The saved value is removed even when no list was ever loaded.
        prefs.edit().remove(this.key).commit();
    }
}
