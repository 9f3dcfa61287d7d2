/*
 * Wraps a list in an Iterable whose iterators walk it from last to first through a ListIterator
 * started past the end. Changes to the list show through, and remove deletes from it.
 */
package tools;

import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * for-each over a list from its last element to its first, without copying it.
 */
public class Reversed {
    public static <T> Iterable<T> reversed(final List<T> list) {
        return new Iterable<T>() {
            @Override
            public Iterator<T> iterator() {
                // Each call starts a fresh cursor at size, so the Iterable can be looped more than
                // once.
                final ListIterator<T> it = list.listIterator(list.size());
                return new Iterator<T>() {
                    @Override
                    public boolean hasNext() {
                        return it.hasPrevious();
                    }

                    @Override
                    public T next() {
                        return it.previous();
                    }

                    @Override
                    public void remove() {
                        it.remove();
                    }
                };
            }
        };
    }
}
