/*
 * Presents a two-tab picker of schools and majors in one RecyclerView and saves the chosen ids as
 * comma-joined strings in shared preferences. On attach it binds the layout, registers with the
 * main controller and restores the ids saved last time. It then loads the condition lists off the
 * main thread, from the cache or by asking the controller, whose answer arrives later through
 * showConditions. Choosing ids on one tab clears the other tab's ids, and the "all" option shows
 * as checked whenever the current tab has none. Confirm stores both lists, passes them to the
 * listener and dismisses the sheet.
 */
package com.pritevik.student.ui.main;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.design.R;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritevik.student.AmigoApplication;
import com.pritevik.student.adapter.ProfessionalAdapter;
import com.pritevik.student.adapter.UniversityAdapter;
import com.pritevik.student.adapter.UniversityHeaderAdapter;
import com.pritevik.student.databinding.ViewConsultantConditionBinding;
import com.pritevik.student.ui.HomeActivity;
import com.ralvarex.preference.SharedPreferenceHelper;
import com.zenvavex.base.adapter.OrderItemClickListener;
import com.zenvavex.base.bean.Professional;
import com.zenvavex.base.bean.University;
import com.zenvavex.base.common.CacheManager;
import com.zenvavex.base.common.PerefenceKey;
import com.zenvavex.base.common.ResponseParser;
import com.zenvavex.base.presenter.view.ConditionView;
import com.zenvavex.base.presenter.view.UiCallbacks;
import com.eowise.recyclerview.stickyheaders.StickyHeadersBuilder;
import com.eowise.recyclerview.stickyheaders.StickyHeadersItemDecoration;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.android.view.OnClickEvent;
import rx.android.view.ViewObservable;
import rx.schedulers.Schedulers;

public class ConsultantConditionViewContainer extends LinearLayout implements OrderItemClickListener, ConditionView{
    private static final int SCHOOL_TAB = 0;
    private static final int MAJOR_TAB = 1;
    private SharedPreferenceHelper preferences;
    private ViewConsultantConditionBinding binding;
    private UniversityAdapter schoolAdapter;
    private ProfessionalAdapter majorAdapter;
    private StickyHeadersItemDecoration headerDecoration ;


    /**
     * Universities in first, majors in second; stays null until parsed from the cache or delivered
     * by showConditions, and onItemClick indexes into it by adapter position.
     */
    private Pair<List<University>, List<Professional>> cachedData;
    private UiCallbacks callbacks;
    private SelectedConditionDoneListener selectedConditionDoneListener;

    /**
     * Chosen ids per tab; they are handed to the adapters in showConditionData, and every change
     * is followed by a notify so the check marks redraw.
     */
    private List<Long> selectedSchoolIds = new ArrayList<>();
    private List<Long> selectedMajorIds = new ArrayList<>();

    /**
     * Decides which id list item clicks and the "all" option act on; only selectTab changes it.
     */
    private int currentTab = SCHOOL_TAB;

    public ConsultantConditionViewContainer(Context context) {
        super(context);
    }

    public ConsultantConditionViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConsultantConditionViewContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The binding exists only from here on, so setupViews and every handler must run after
        // attach.
        binding = (ViewConsultantConditionBinding) android.databinding.DataBindingUtil.bind(this);
        // Registered here and unregistered in onDetachedFromWindow, so controller answers reach
        // this view only while it is on screen.
        AmigoApplication.get(getContext()).getMainController().attachUi(this);
        setupViews();
        // Runs before the data load so the adapters created in showConditionData start from the
        // restored ids.
        loadHistory();
        // defer makes loadConditionData run on the io thread at subscribe time; the result comes
        // back on the main thread, and an error is only printed.
        Observable.defer(() -> Observable.just(loadConditionData())).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(this::onDataReady, Throwable::printStackTrace);
    }

    private void onDataReady(Pair data) {
        // Null means nothing was cached and a request was sent; showConditions shows the answer
        // when it arrives.
        if (data != null){
            showConditionData(data);
        }
    }


    // Restores the school and major ids chosen last time (the sheet attaches at each opening)
    private void loadHistory() {
        // The same preference file the consultant list reads its filters from.
        preferences = SharedPreferenceHelper.getInstance(getContext(), "app_system_preference");
        // Cleared first because this runs at every attach; a saved "12,34" becomes the ids 12 and
        // 34, and an empty string leaves the list empty.
        selectedSchoolIds.clear();
        selectedMajorIds.clear();
        String schoolHistory = preferences.getString(PerefenceKey.school_condition_history.name());
        String majorHistory = preferences.getString(PerefenceKey.major_condition_history.name());
        if (!TextUtils.isEmpty(schoolHistory)) {
            for (String schoolId : TextUtils.split(schoolHistory, ",")){
                selectedSchoolIds.add(Long.parseLong(schoolId));
            }
        }

        if (!TextUtils.isEmpty(majorHistory)) {
            for (String majorId : TextUtils.split(majorHistory, ",")){
                selectedMajorIds.add(Long.parseLong(majorId));
            }
        }
    }

    private void setupViews(){
      ViewObservable.clicks(binding.schoolTab).subscribe(this::onSchoolTabClicked);
        ViewObservable.clicks(binding.majorTab).subscribe(this::onMajorTabClicked);
        ViewObservable.clicks(binding.closeButton).subscribe(this::onCloseClicked);
        ViewObservable.clicks(binding.confirmButton).subscribe(this::onSaveClicked);
        ViewObservable.clicks(binding.allOption).subscribe(this::onClearClicked);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        binding.recyclerView.setLayoutManager(layoutManager);
        // The divider decoration is a field, so it already exists here; onDetachedFromWindow
        // removes it again so re-attaching does not add it twice.
        binding.recyclerView.addItemDecoration(itemDecoration);
    }





    final void onSchoolTabClicked( OnClickEvent s){
        selectTab(SCHOOL_TAB);
    }

    final void onMajorTabClicked( OnClickEvent s){
        selectTab(MAJOR_TAB);
    }

    /**
     * The host context must be a HomeActivity whose sheet holds this view.
     */
    private void onCloseClicked(OnClickEvent s) {
        ((HomeActivity)getContext()).getSweetSheet().dismiss();
    }

    private void onSaveClicked( OnClickEvent s) {
        // Ids are joined in the order they were chosen, e.g. [3, 7] and [] give "3,7" and "".
        String schoolIds = TextUtils.join(",",selectedSchoolIds);
        String majorIds = TextUtils.join(",",selectedMajorIds);
        preferences.putString(PerefenceKey.school_condition_history, schoolIds);
        preferences.putString(PerefenceKey.major_condition_history, majorIds);
        // The listener is optional; the ids are saved and the sheet is dismissed either way.
        if (selectedConditionDoneListener != null) {
            selectedConditionDoneListener.onSelectedConditionDone(schoolIds,majorIds);
        }
        ((HomeActivity)getContext()).getSweetSheet().dismiss();
    }



    // The "all" option drops every chosen id of the current tab
    private void onClearClicked(OnClickEvent s) {
        // The event's view is the "all" option itself, so this is the same checkbox setAllChecked
        // updates.
        CheckBox checkBox =  (CheckBox) s.view().findViewById(R.id.checkbox);
        if (currentTab == SCHOOL_TAB){
            // Only acts when the tab has chosen ids; with none, nothing changes and the box keeps
            // the state selectTab gave it.
            if (!selectedSchoolIds.isEmpty()) {
                selectedSchoolIds.clear();
                if (schoolAdapter != null) {
                    schoolAdapter.notifyDataSetChanged();
                }
                // Also drops the other tab's ids, so afterwards neither list holds any.
                clearSelection(MAJOR_TAB);
                // selectTab left the box unchecked because ids existed, so the flip normally
                // checks it; setAllChecked then colours the label to match.
                checkBox.setChecked(!checkBox.isChecked());
                setAllChecked(checkBox.isChecked());
            }
        }else if (currentTab == MAJOR_TAB) {
            if (!selectedMajorIds.isEmpty()) {
                selectedMajorIds.clear();
                if (majorAdapter != null) {
                    majorAdapter.notifyDataSetChanged();
                }
                clearSelection(SCHOOL_TAB);
                checkBox.setChecked(!checkBox.isChecked());
                setAllChecked(checkBox.isChecked());
            }
        }
    }

    // Reads the conditions from the cache; asks for them when nothing is cached
    private Pair<List<University>, List<Professional>> loadConditionData() {
        String cache = null;
        // Parses only once; later calls return the same pair without reading the cache.
        if (cachedData == null) {
            cache = CacheManager.getInstance().get("http://www.myamigo.cc/school/smslist");
            if (TextUtils.isEmpty(cache)) {
                // Returns null in this case; the requested data arrives through showConditions.
                callbacks.request("");
            } else {
                cachedData = ResponseParser.parseConditions(cache);
            }
        }

        return cachedData;
    }

    /**
     * Adapters and the sticky header decoration are built only on the first call, so a later call,
     * such as one from showConditions after a cached display, keeps the first data and only
     * reselects the school tab.
     */
    private void showConditionData(Pair<List<University>, List<Professional>> data) {
        if (schoolAdapter == null) {
            schoolAdapter = new UniversityAdapter(data.first);
            schoolAdapter.setSelectedIds(selectedSchoolIds);
            schoolAdapter.setOnItemClickListener(this);
        }

        if (majorAdapter == null) {
            majorAdapter = new ProfessionalAdapter(data.second);
            majorAdapter.setSelectedIds(selectedMajorIds);
            majorAdapter.setOnItemClickListener(this);
        }

        if (headerDecoration == null) {
            // Sticky section headers are built for the school list only.
            headerDecoration = new StickyHeadersBuilder()
                    .setAdapter(schoolAdapter)
                    .setRecyclerView(binding.recyclerView)
                    .setStickyHeadersAdapter(new UniversityHeaderAdapter(data.first), true).build();
        }

        selectTab(SCHOOL_TAB);
    }

    /**
     * Draws a line along the bottom of each visible row, spanning the list's inner width and one
     * dp thick, e.g. 2 px at density 2.0.
     */
    RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
        private Paint mPaint = new Paint();

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            mPaint.setColor(getResources().getColor(com.pritevik.student.online.R.color.divider));
            mPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
            final int left = parent.getPaddingLeft();
            final int right = parent.getWidth() - parent.getPaddingRight();

            int count = parent.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = parent.getChildAt(i);
                final float top = child.getBottom();
                c.drawLine(left, top, right, top, mPaint);
            }
        }
    };

    private void selectTab(int type) {
        // Set first so clicks and the "all" option that follow act on this tab.
        currentTab = type;
        if (type == SCHOOL_TAB) {
            // The "all" option is checked exactly when the tab has no chosen ids.
            if (selectedSchoolIds.isEmpty()){
                setAllChecked(true);
            }else {
                setAllChecked(false);
            }
            binding.schoolTab.setBackgroundResource(com.pritevik.student.online.R.drawable.screening_consultant_tab_selected);
            binding.schoolTab.setTextColor(Color.WHITE);
            binding.majorTab.setBackgroundResource(com.pritevik.student.online.R.drawable.transparent_rect);
            binding.majorTab.setTextColor(getResources().getColor(com.pritevik.student.online.R.color.color_999999));
            // Removed before the adapter swap so switching tabs never stacks the header
            // decoration; on the major tab it stays off, so headers show over schools only.
            binding.recyclerView.removeItemDecoration(headerDecoration);
            binding.recyclerView.setAdapter(schoolAdapter);
            // Still null before the data arrives, when the school adapter is null as well.
            if (headerDecoration != null) {
                binding.recyclerView.addItemDecoration(headerDecoration);
                schoolAdapter.notifyDataSetChanged();
            }
        } else  if (type == MAJOR_TAB) {
            if (selectedMajorIds.isEmpty()){
                setAllChecked(true);
            }else {
                setAllChecked(false);
            }
            binding.majorTab.setBackgroundResource(com.pritevik.student.online.R.drawable.screening_consultant_tab_selected);
            binding.majorTab.setTextColor(Color.WHITE);
            binding.schoolTab.setBackgroundResource(com.pritevik.student.online.R.drawable.transparent_rect);
            binding.schoolTab.setTextColor(getResources().getColor(com.pritevik.student.online.R.color.color_333333));
            binding.recyclerView.removeItemDecoration(headerDecoration);
            binding.recyclerView.setAdapter(majorAdapter);
            if (majorAdapter != null) {
                majorAdapter.notifyDataSetChanged();
            }
        }
    }

    // Schools and majors exclude each other, so choosing one clears the other
    private void clearSelection(int currentTab) {
        // The parameter hides the field: the list named by the argument is cleared, and callers
        // pass the tab that is not shown.
        if (currentTab == SCHOOL_TAB) {
            selectedSchoolIds.clear();
        }else if (currentTab == MAJOR_TAB){
            selectedMajorIds.clear();
        }
    }

    private void setAllChecked(boolean on) {
        ((CheckBox)binding.allOption.findViewById(R.id.checkbox)).setChecked(on);
        ((TextView)binding.allOption.findViewById(com.pritevik.student.online.R.id.textview_name)).setTextColor(on ? getResources().getColor(com.pritevik.student.online.R.color.toolbar_ff5400) : getResources().getColor(com.pritevik.student.online.R.color.color_333333));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        AmigoApplication.get(getContext()).getMainController().detachUi(this);
        // Both decorations are removed because setupViews and selectTab add them again at the next
        // attach.
        binding.recyclerView.removeItemDecoration(headerDecoration);
        binding.recyclerView.removeItemDecoration(itemDecoration);
    }

    @Override
    public void showConditions(Pair<List<University>, List<Professional>> data) {
        // Kept so onItemClick can map positions to ids and loadConditionData can return it without
        // the cache.
        cachedData = data;
        showConditionData(data);
    }

    @Override
    public void showError(String cache) {

    }

    @Override
    public void setCallbacks(UiCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public boolean isModal() {
        return false;
    }


    @Override
    public void onItemClick(View view, int i) {
        // The box's state before the click decides the change: checked removes the item's id,
        // unchecked adds it; e.g. an unchecked school with id 15 adds 15 and unchecks "all".
        CheckBox checkBox =  (CheckBox) view.findViewById(R.id.checkbox);
        if (currentTab == SCHOOL_TAB) {
            if (checkBox.isChecked()) {
                selectedSchoolIds.remove(cachedData.first.get(i).id);
            }else {
                selectedSchoolIds.add(cachedData.first.get(i).id);
            }
            setAllChecked(selectedSchoolIds.isEmpty());
            schoolAdapter.notifyDataSetChanged();
            // Then the other tab's ids are cleared, keeping schools and majors exclusive.
            clearSelection(MAJOR_TAB);
        }else if (currentTab == MAJOR_TAB) {
            if (checkBox.isChecked()) {
                selectedMajorIds.remove(cachedData.second.get(i).id);
            }else{
                selectedMajorIds.add(cachedData.second.get(i).id);
            }
            setAllChecked(selectedMajorIds.isEmpty());
            majorAdapter.notifyDataSetChanged();
            clearSelection(SCHOOL_TAB);
        }
    }

    public void setSelectedConditionDoneListener(SelectedConditionDoneListener selectedConditionDoneListener) {
        this.selectedConditionDoneListener = selectedConditionDoneListener;
    }

    /**
     * Receives the comma-joined ids as saved; either string may be empty.
     */
    public interface SelectedConditionDoneListener {
        public void onSelectedConditionDone(String schoolIds, String majorIds);
    }
}
