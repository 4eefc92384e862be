/*
 * Backs a list view of users shown as a ranking: each row has a profile picture, name, level
 * number and level name, points, and a place label for the first three positions. Child views are
 * looked up once per inflated row and kept in a ViewHolder stored as the row's tag, so recycled
 * rows skip findViewById.
 */
package com.solrevan.android.choremasterpro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrevan.android.choremasterpro.FileUtils;
import com.solrevan.android.choremasterpro.R;
import com.solrevan.android.choremasterpro.profile.User;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class UserListAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private List<User> mUsers = new ArrayList<User>();
	
	public UserListAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}
	
	public void addUser(User user) {
		mUsers.add(user);
	}
	
	/**
	 * Replaces the list reference, so addUser afterwards appends to the caller's list.
	 */
	public void setUsers(List<User> users) {
		mUsers = users;
	}
	
	@Override
	public int getCount() {
		return mUsers.size();
	}

	@Override
	public Object getItem(int position) {
		return mUsers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return mUsers.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;

        // Only a newly inflated row gets a ViewHolder; a recycled convertView already carries one
        // from this branch, and the getTag cast below relies on that.
        if (row == null) {
            row = mInflater.inflate(R.layout.row_user, null);
            
            ViewHolder viewHolder = new ViewHolder();
    		viewHolder.img = (ImageView) row.findViewById(R.id.img);
    		viewHolder.name = (TextView) row.findViewById(R.id.userlistname);
    		viewHolder.levelId = (TextView) row.findViewById(R.id.userlistlevelid);
    		viewHolder.levelName = (TextView) row.findViewById(R.id.userlistlevelname);
    		viewHolder.points = (TextView) row.findViewById(R.id.userlistpoints);
    		viewHolder.place = (TextView) row.findViewById(R.id.userlistplace);
            row.setTag(viewHolder);
		}
		
        final User user = mUsers.get(position);
        // A null entry returns the row untouched, so a recycled row keeps whatever it showed
        // before.
        if (user != null) {
        	ViewHolder viewHolder = (ViewHolder) row.getTag();
        			
    		viewHolder.name.setText(user.getName());
        	viewHolder.levelId.setText("Level "+user.getLevel().getId());
            viewHolder.levelName.setText(user.getLevel().getName());        		
            viewHolder.points.setText(String.valueOf(user.getPoints()));
            
            // The place comes from the position, not from points: index 0 reads "1st", 1 reads
            // "2nd" and 2 reads "3rd".
            if (position < 3) {
            	if (position == 0) {
            		viewHolder.place.setText(String.valueOf(position+1)+"st");
            	} else if (position == 1) {
            		viewHolder.place.setText(String.valueOf(position+1)+"nd");
            	} else if (position == 2) {
            		viewHolder.place.setText(String.valueOf(position+1)+"rd");
            	}
            } else {
            	// Clearing is needed because a recycled row may still show a place from a
            	// top-three position.
            	viewHolder.place.setText("");
            }
            
            // Loads the user's profile picture file into the image view, scaled to the small
            // profile size on both sides and center-cropped.
            Picasso.with(mContext).load(FileUtils.getProfilePicFile(user)).resizeDimen(R.dimen.profile_img_size_small, R.dimen.profile_img_size_small).centerCrop().into(viewHolder.img);
        }
		
		return row;
	}
	
    static class ViewHolder {
        private ImageView img;
        private TextView name;
        private TextView levelId;
        private TextView levelName;
        private TextView points;
        private TextView place;
    }
}
