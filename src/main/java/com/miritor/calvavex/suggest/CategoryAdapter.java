/*
 * Lists category names in a RecyclerView and passes the user's choice to a CategoryItemInterface
 * listener. Items are only ever appended, one page at a time. When the last row of a list whose
 * length is a multiple of 30 is bound, the listener is asked for the next page.
 */
package com.miritor.calvavex.suggest;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.miritor.calvavex.R;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.RecyclerViewHolder> {

    private CategoryDialog.CategoryItemInterface listener;
    private List<CategoryModel> items = new ArrayList<>();

    public CategoryAdapter(CategoryDialog.CategoryItemInterface listener) {

        this.listener = listener;

    }

    static class RecyclerViewHolder extends RecyclerView.ViewHolder {
        TextView name;

        public RecyclerViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.name);

        }
    }

    @NonNull
    @Override
    public CategoryAdapter.RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_category, viewGroup, false);
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryAdapter.RecyclerViewHolder viewHolder, int i) {
        viewHolder.name.setText(items.get(i).getName());
        // The click reads the position the row was bound at and reports both the name and the id
        // of that item.
        viewHolder.name.setOnClickListener(v -> {
            listener.getName(items.get(i).getName(), items.get(i).getId());
        });
        // last item of a full page of 30 requests the next page
        if (i == items.size() - 1 && items.size() % 30 == 0) {
            listener.isPagination(true);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Appends to the current list and does not replace it; an empty list is ignored and causes no
     * refresh.
     */
    public void setItems(@NonNull List<CategoryModel> items) {
        if (!items.isEmpty()) {
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }
}
