/*
 * Stand-in for PersistentCookieJar's SetCookieCache, which no registry serves: only the members this
 * app calls. A set of cookies in which a cookie replaces the one already held with the same name,
 * domain and path, as a browser does with Set-Cookie; iterable, with
 * removal through the iterator.
 */
package com.franmontiel.persistentcookiejar.cache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Cookie;

public class SetCookieCache implements Iterable<Cookie> {
    private final Map<Key, Cookie> cookies = new LinkedHashMap<>();

    /** Adds the cookies, each replacing a held one with the same identity. */
    public synchronized void addAll(Collection<Cookie> newCookies) {
        for (Cookie cookie : newCookies) {
            Key key = new Key(cookie);
            cookies.remove(key);
            cookies.put(key, cookie);
        }
    }

    public synchronized void clear() {
        cookies.clear();
    }

    /** Iterates over a snapshot; remove() drops the cookie just returned from the cache. */
    @Override
    public synchronized Iterator<Cookie> iterator() {
        final Iterator<Cookie> snapshot = new ArrayList<>(cookies.values()).iterator();
        return new Iterator<Cookie>() {
            private Cookie current;

            @Override
            public boolean hasNext() {
                return snapshot.hasNext();
            }

            @Override
            public Cookie next() {
                current = snapshot.next();
                return current;
            }

            @Override
            public void remove() {
                if (current == null) throw new IllegalStateException();
                synchronized (SetCookieCache.this) {
                    Key key = new Key(current);
                    if (cookies.get(key) == current) cookies.remove(key);
                }
                current = null;
            }
        };
    }

    /** What makes two cookies the same cookie. */
    private static final class Key {
        private final String name;
        private final String domain;
        private final String path;

        Key(Cookie cookie) {
            name = cookie.name();
            domain = cookie.domain();
            path = cookie.path();
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Key)) return false;
            Key k = (Key) o;
            return name.equals(k.name) && domain.equals(k.domain) && path.equals(k.path);
        }

        @Override
        public int hashCode() {
            int h = name.hashCode();
            h = 31 * h + domain.hashCode();
            return 31 * h + path.hashCode();
        }
    }
}
