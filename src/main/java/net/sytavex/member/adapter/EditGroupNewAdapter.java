/*
 * Flattens datas into rows, putting a title row before each run of members whose SectionSupport
 * title differs from the previous one. Members must therefore arrive sorted by group for each
 * group to get a single section. The chosen-id lists are fields handed out by reference, and every
 * tap and every data change rebuilds the rows and redraws the whole list.
 */
package net.sytavex.member.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.luojilab.component.basiclib.baseView.universaladapter.recyclerview.support.SectionSupport;

import net.sytavex.member.R;
import net.sytavex.member.bean.Members;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The class's members in sections titled by group. A tap on a member of the edited group takes
 * it out of (or back into) the kept list; a tap on any other member adds it to (or takes it from)
 * the added list. Chosen members, kept or added, show a tick.
 */
public class EditGroupNewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_SECTION = 0;
    private static final int TYPE_MEMBER = 1;
    private final Context context;
    private final int layoutId;
    private final List<Members> datas;
    private final SectionSupport<Members> sectionSupport;
    /**
     * The edited group's id; 0 sends every tap to addUserList.
     */
    private final int groupid;
    private final Map<Integer, String> groupIdToNameMap = new HashMap<>();
    private final List<Integer> addUserList = new ArrayList<>();
    private final List<Integer> notDeleteUserList = new ArrayList<>();
    /**
     * The rows shown: a Members for a member, anything else (its title) for a section.
     */
    private final List<Object> rows = new ArrayList<>();

    public EditGroupNewAdapter(Context context, int layoutId, List<Members> datas, SectionSupport<Members> sectionSupport, int groupid) {
        this.context = context;
        this.layoutId = layoutId;
        // Kept by reference, so replaceAll, addAll and clear change the caller's list.
        this.datas = datas;
        this.sectionSupport = sectionSupport;
        this.groupid = groupid;
        update();
    }

    public Map<Integer, String> getGroupIdToNameMap() {
        return groupIdToNameMap;
    }

    public List<Integer> getAddUserList() {
        return addUserList;
    }

    public List<Integer> getNotDeleteUserList() {
        return notDeleteUserList;
    }

    public List<Members> getAll() {
        return datas;
    }

    public void replaceAll(List<Members> list) {
        datas.clear();
        addAll(list);
    }

    public void addAll(List<Members> list) {
        datas.addAll(list);
        update();
    }

    public void clear() {
        datas.clear();
        update();
    }

    private void update() {
        rows.clear();
        String last = null;
        for (int i = 0; i < datas.size(); i++) {
            String title = sectionSupport.getTitle(datas.get(i));
            // i == 0 forces the first title even when it is null, since TextUtils.equals(null,
            // null) is true. Titles A, A, B, A give the rows A, m1, m2, B, m3, A, m4.
            if (i == 0 || !TextUtils.equals(title, last)) rows.add(title);
            rows.add(datas.get(i));
            last = title;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position) instanceof Members ? TYPE_MEMBER : TYPE_SECTION;
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The member layout must hold tv_name and iv_check.
        int layout = viewType == TYPE_SECTION ? sectionSupport.sectionHeaderLayoutId() : layoutId;
        // ViewHolder is abstract, hence the empty anonymous subclass.
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object row = rows.get(position);
        if (!(row instanceof Members)) {
            ((TextView) holder.itemView.findViewById(sectionSupport.sectionTitleTextViewId())).setText((String) row);
            return;
        }
        final Members members = (Members) row;
        final Integer userid = members.getUserid();
        ((TextView) holder.itemView.findViewById(R.id.tv_name)).setText(members.getUsername());
        // A member of the edited group shows ticked only while its id is in notDeleteUserList.
        boolean chosen = addUserList.contains(userid) || notDeleteUserList.contains(userid);
        holder.itemView.findViewById(R.id.iv_check).setVisibility(chosen ? View.VISIBLE : View.INVISIBLE);
        // Set again at each bind, so the listener acts on the member now in this row.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When editing group 5, a member of group 5 toggles in notDeleteUserList and a
                // member of group 3 or of no group toggles in addUserList; with groupid 0, every
                // member goes to addUserList.
                List<Integer> list = groupid != 0 && members.getGroupid() == groupid ? notDeleteUserList : addUserList;
                // userid is an Integer, so contains and removeAll match by value and removeAll
                // clears any duplicates; List.remove(int) would remove by index instead.
                if (list.contains(userid)) list.removeAll(Collections.singleton(userid));
                else list.add(userid);
                // Rebuilds all rows and redraws, so the tick follows the list.
                update();
            }
        });
    }
}
