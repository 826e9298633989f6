/*
 * Lists dog wardens by name in a RecyclerView. Tapping a name shows the warden's phone number in a
 * MavAlertDialog through the fragment manager. The Runnable handed to that dialog starts an
 * ACTION_CALL intent, but only when the CALL_PHONE permission is granted. The one-argument
 * constructor makes an empty adapter with no fragment manager, which gives a list with no rows.
 * The three-argument constructor keeps the caller's own list.
 */
package com.miritor.petlog;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miritor.calvavex.R;
import com.miritor.utility.MavAlertDialog;

import java.util.ArrayList;
import java.util.List;

public class DogWardenAdapter extends RecyclerView.Adapter<DogWardenAdapter.ViewHolder> {

    /**
     * Holds the same list object the activity appends to, so its size is the number of rows.
     */
    private final List<LocalDogWardenModel> localDogWardenModelList;
    private Context context;
    private LayoutInflater inflater;
    private FragmentManager fm;

    /**
     * Used for empty placeholder lists: there are no rows, so the null fragment manager is never
     * reached by a click.
     */
    public DogWardenAdapter(Context context) {
        this.context = context;
        localDogWardenModelList = new ArrayList<>();
        this.inflater = LayoutInflater.from(context);
    }

    public DogWardenAdapter(Context context, ArrayList<LocalDogWardenModel> localDogWardenModelList, FragmentManager fragmentManager) {
        this.localDogWardenModelList = localDogWardenModelList;
        this.fm = fragmentManager;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        holder.fullName.setText(localDogWardenModelList.get(position).getName());
        // The listener reads the row's warden through position when clicked, so it relies on the
        // list not being reordered between bind and click.
        holder.fullName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // The phone number is shown through fm, and the Runnable passed here is the code
                // that places the call.
                new MavAlertDialog(false, "Phone", localDogWardenModelList.get(position).getPhone(), new Runnable() {
                    @Override
                    public void run() {
                        Intent callIntent = new Intent(Intent.ACTION_CALL);
                        // The tel: URI dials the stored phone string exactly as the server
                        // returned it.
                        callIntent.setData(Uri.parse("tel:" + localDogWardenModelList.get(position).getPhone()));
                        // If CALL_PHONE is not granted, the method returns without calling and
                        // without asking for the permission.
                        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                        context.startActivity(callIntent);
                    }
                }).show(fm, "FindLocalDogWarden");
            }
        });
    }

    @Override
    public int getItemCount() {
        return localDogWardenModelList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView fullName;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            // Each row only fills the tv_text view of list_item.
            fullName = itemView.findViewById(R.id.tv_text);
        }
    }
}
