/*
 * Checks that the trie matches only whole inserted keys and that inserting an existing key
 * replaces its content. It also checks that an enumerator walks the keys in lexicographic order.
 */
package com.nokia.phone.ri.global;

import static org.junit.Assert.*;

import org.junit.Test;

public class TrieTest {
    @Test
    public void findsExactKeysOnly() {
        Trie t = new Trie();
        t.insert("abc", "1");
        t.insert("ab", "2");
        assertEquals("1", t.getContent(t.find("abc")));
        assertEquals("2", t.getContent(t.find("ab")));
        // "a" is only a prefix of stored keys, and "abcd" runs past the deepest node, so both give
        // null.
        assertNull(t.find("a"));
        assertNull(t.find("abcd"));
        t.insert("ab", "3");
        assertEquals("3", t.getContent(t.find("ab")));
    }

    @Test
    public void enumeratesKeysInSortedOrder() {
        Trie t = new Trie();
        String[] keys = {"b", "ab", "a", "abd", "abc", "ba"};
        for (int i = 0; i < keys.length; i++) {
            t.insert(keys[i], keys[i]);
        }
        // Starting at "a", the walk goes past that key's own branch into "b" and "ba", so it
        // covers every inserted key.
        TrieEnumerator e = new TrieEnumerator(t, t.find("a"), null);
        StringBuffer sb = new StringBuffer((String) t.getContent(e.getFirst()));
        TriePosition p;
        while ((p = e.getNext()) != null) {
            sb.append(' ').append(t.getContent(p));
        }
        assertEquals("a ab abc abd b ba", sb.toString());
    }
}
