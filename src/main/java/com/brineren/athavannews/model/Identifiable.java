/*
 * Gives list items a numeric id and a DiffUtil callback that compares two lists of them.
 * Subclasses may redefine equals, which changes what the callback counts as unchanged content.
 */
package com.brineren.athavannews.model;

import android.support.v7.util.DiffUtil;

import java.util.ArrayList;

public class Identifiable {
    public long id;

    public Identifiable(long id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object o) {
        // Equality here goes by id alone; the runtime class is not compared.
        return (o instanceof Identifiable) && id == ((Identifiable) o).id;
    }

    public static class IdentifiableDiffCallback<T extends Identifiable> extends DiffUtil.Callback {
        private final ArrayList<T> oldItems;
        private final ArrayList<T> newItems;

        public IdentifiableDiffCallback(ArrayList<T> oldItems, ArrayList<T> newItems) {
            this.oldItems = oldItems;
            this.newItems = newItems;
        }

        @Override
        public int getOldListSize() {
            return oldItems.size();
        }

        @Override
        public int getNewListSize() {
            return newItems.size();
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            // Items match only when both the id and the runtime class agree, so a Section and a
            // Post that share id 7 count as different items.
            return newItems.get(newItemPosition).id == oldItems.get(oldItemPosition).id
                    && newItems.get(newItemPosition).getClass() == oldItems.get(oldItemPosition).getClass();
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            // Calls the new item's equals, so Post and NamedItem compare titles, while a Section
            // falls back to the id test, which areItemsTheSame has already passed.
            return newItems.get(newItemPosition).equals(oldItems.get(oldItemPosition));
        }
    }
}
