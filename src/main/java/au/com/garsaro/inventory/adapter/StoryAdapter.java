/*
 * Shows stories as a vertical list in which each row holds the story name and an inner vertical
 * list of that story's styles. The inner list's layout manager and animator are set once per
 * holder. Each bind gives it a new StyleAdapter over the list returned by getStyleList, so a
 * reused row shows only the styles of the story bound to it now.
 */
package au.com.garsaro.inventory.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import au.com.garsaro.inventory.R;
import au.com.garsaro.inventory.model.Story;

import java.util.List;

public class StoryAdapter extends RecyclerView.Adapter<StoryAdapter.MyViewHolder> {

    private List<Story> storyList;
    private Context mContext;


    public StoryAdapter(Context context, List<Story> storyList) {
        this.storyList = storyList;
        this.mContext = context;
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView txtStoryName;
        private RecyclerView mRecyclerView;


        public MyViewHolder(View view) {
            super(view);

            txtStoryName = view.findViewById(R.id.txtStoryName);

            mRecyclerView = view.findViewById(R.id.recycler_view);
            // Fixed size is off because the inner list's size can change with its adapter's
            // contents, which differ from story to story.
            mRecyclerView.setHasFixedSize(false);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
            mRecyclerView.setLayoutManager(mLayoutManager);
            mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        }
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_story, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        final Story story = storyList.get(position);
        holder.txtStoryName.setText(story.getStoryName());

        // Replacing the adapter on each bind drops the previous story's styles from a recycled
        // row.
        StyleAdapter styleAdapter = new StyleAdapter(mContext, story.getStyleList());
        holder.mRecyclerView.setAdapter(styleAdapter);
    }

    @Override
    public int getItemCount() {
        return storyList.size();
    }
}
