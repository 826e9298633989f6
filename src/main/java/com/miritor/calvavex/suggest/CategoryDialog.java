/*
 * Builds a cancellable dialog that lists categories and forwards the user's choice, page requests
 * and clearing to a BWsuggestActivity.CategoryNameInterface. showDialog runs prepareDialog, which
 * inflates and binds the views, then sets up the recycler and its adapter, and only then adds the
 * first items. A tap on a category or on cancel closes the dialog and then calls pageClear. Later
 * pages are added through setItems.
 */
package com.miritor.calvavex.suggest;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.miritor.calvavex.R;

import java.util.List;

public class CategoryDialog extends Dialog {

    private Context context;

    private BWsuggestActivity.CategoryNameInterface listener;

    @BindView(R.id.recycler_non_serviceable)
    RecyclerView nonServiceableRecycler;
    @BindView(R.id.btn_cancel)
    Button cancelBtn;

    private CategoryAdapter categoryAdapter;

    private List<CategoryModel> models;

    /**
     * The constructor is private, so this factory is the only way to create the dialog.
     */
    public static CategoryDialog create(@NonNull Context context, List<CategoryModel> models, BWsuggestActivity.CategoryNameInterface listener) {
        return new CategoryDialog(context, models, listener);
    }

    private CategoryDialog(@NonNull Context context, List<CategoryModel> models, BWsuggestActivity.CategoryNameInterface listener) {
        super(context);
        this.context = context;
        this.models = models;
        this.listener = listener;
    }

    /**
     * Preparation has to run before show, because the views and the adapter do not exist until
     * prepareDialog has run.
     */
    void showDialog() {
        prepareDialog();
        Window window = getWindow();
        if (window != null) {
            // A transparent window background lets the layout's own background and shape show
            // through.
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
        show();
    }

    private void prepareDialog() {
        // This must run first, since the recycler and the button fields are only bound once the
        // view is inflated.
        inflateView();
        prepareRecycler();
        setItems(models);
        cancelBtn.setOnClickListener(view -> {
            dismiss();
            listener.pageClear();
        });
        // The back key still cancels the dialog, but that path does not call pageClear; touches
        // outside the dialog are ignored.
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    private void prepareRecycler() {
        // With a null context no adapter is created, and setItems then does nothing.
        if (context != null) {
            nonServiceableRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
            categoryAdapter = new CategoryAdapter(new CategoryItemInterface() {
                @Override
                public void getName(String name, String id) {
                    // The choice is reported before the dialog closes, and pageClear runs last.
                    listener.getName(name, id);
                    dismiss();
                    listener.pageClear();
                }

                @Override
                public void isPagination(boolean value) {
                    listener.isPagination(value);
                }

            });
            nonServiceableRecycler.setAdapter(categoryAdapter);

        }
    }

    /**
     * Calls made before prepareRecycler are dropped, because the adapter is still null.
     */
    void setItems(List<CategoryModel> models) {
        if (this.categoryAdapter != null) this.categoryAdapter.setItems(models);
    }

    private void inflateView() {
        View view = getLayoutInflater().inflate(R.layout.category_dialog, null);
        ButterKnife.bind(this, view);
        setContentView(view);
    }

    interface CategoryItemInterface {

        void getName(String Name, String id);

        void isPagination(boolean value);
    }

}
