/*
 * Fills a RecyclerView with two kinds of row for a category detail screen: sub-topic rows, which
 * show up to three count badges for tests, PDFs and videos, and single-item rows, which show a
 * name, a question and time line, and an action button. onBindViewHolder picks the button text
 * from the item's counts, lock status and content type, from files on disk and from the local
 * resume_test table. The view holder sends badge and button clicks either to
 * handleTestListItemClick, which tells the listener, or to performItemClick, which opens a PDF,
 * starts a download or launches a test, web or analysis screen. A download started here reports
 * back through onDownloadComplete, which uses pendingPosition to find its row. After launching a
 * type 4 screen, the adapter raises refresh flags on whichever host object it was built with.
 */
package com.lorbeno.android.lorbeNo.new_category_design.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lorbeno.android.lorbeNo.R;
import com.lorbeno.android.lorbeNo.analytics.GeneralAnalysis;
import com.lorbeno.android.lorbeNo.backgroundservices.DownloadService;
import com.lorbeno.android.lorbeNo.classes.WebLinkNew;
import com.lorbeno.android.lorbeNo.db.DatabaseHelper;
import com.lorbeno.android.lorbeNo.network.NetworkChecker;
import com.lorbeno.android.lorbeNo.new_category_design.CategoryDetailModel;
import com.lorbeno.android.lorbeNo.new_category_design.model.CategoryItem;
import com.lorbeno.android.lorbeNo.new_category_design.fragment.CategoryDetailState;
import com.lorbeno.android.lorbeNo.testplatform.TestInfo;
import com.lorbeno.android.lorbeNo.testplatform.TestPlatform;
import com.lorbeno.android.lorbeNo.utils.AppUtils;
import com.lorbeno.android.lorbeNo.utils.PrefUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the download callback only for the PDF downloads that performItemClick starts itself.
 */
public class CategoryDetailAdapter extends RecyclerView.Adapter<CategoryDetailAdapter.CategoryViewHolder>
        implements DownloadService.DownloadCallback {

    /**
     * Backing list, indexed directly by adapter position during binding, clicks and download
     * completion, and replaced as a whole by setItems.
     */
    private List<CategoryItem> items;
    /**
     * Each constructor sets only one of detailModel and detailState. A non-null detailModel also
     * enables the action button's hand-off to the listener in the view holder.
     */
    private CategoryDetailModel detailModel;
    private CategoryDetailState detailState;

    private Context context;
    private LayoutInflater inflater;
    /**
     * View type returned for every row whose item type is not viewTypeSubTopic.
     */
    private int viewTypeItem = 1;

    private OnTestItemClickListener listener;

    /**
     * Shared by binding and clicks: it is rewritten each time a PDF row is bound or clicked, and
     * holds the last path segment of that row's file link.
     */
    private String currentFileName;

    /**
     * In free mode, test rows get the free-test background, the action button never hands off to
     * the listener, and updateDetailState sets moduleType 3 instead of 4.
     */
    private boolean isFreeMode;
    private DatabaseHelper dbHelper;
    private File currentFile;
    /**
     * A PDF is looked up at this value followed by the user_id pref, a slash and the file name,
     * with nothing inserted between this value and the user id.
     */
    private String userDownloadDir;

    /**
     * Item type that marks a sub-topic row; compared with getItemType both in binding and in
     * getItemViewType.
     */
    private int viewTypeSubTopic = 2;
    private final String mainCatId;
    private final String mainCatName;

    /**
     * Row whose PDF download is in flight; -1 means none. It is set just before a download starts
     * and read in onDownloadComplete.
     */
    private int pendingPosition = -1;

    /**
     * The model is also used as the Context, so it has to be an Android Context; detailState stays
     * null in this mode.
     */
    public CategoryDetailAdapter(CategoryDetailModel detailModel, List<CategoryItem> items,
                                 String mainCatId, String mainCatName, boolean isFreeMode) {
        this.detailModel = detailModel;
        this.context = detailModel;
        this.items = items;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dbHelper = AppUtils.getDatabase(context);
        this.isFreeMode= isFreeMode;
        userDownloadDir = AppUtils.getDownloadDir(context);
        this.mainCatId = mainCatId;
        this.mainCatName = mainCatName;
    }

    /**
     * Fragment-state variant: the context is passed separately and detailModel stays null, so here
     * the action button always goes through performItemClick.
     */
    public CategoryDetailAdapter(CategoryDetailState detailState, Context context, List<CategoryItem> items,
                                 String mainCatId, String mainCatName, boolean isFreeMode) {
        this.detailState = detailState;
        this.context = context;
        this.items = items;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dbHelper = AppUtils.getDatabase(context);
        this.isFreeMode= isFreeMode;
        userDownloadDir = AppUtils.getDownloadDir(context);
        this.mainCatId = mainCatId;
        this.mainCatName = mainCatName;
    }

    public void setListener(OnTestItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the list reference without copying it and rebinds every row. pendingPosition is
     * kept, and onDownloadComplete checks it against the new size when the download ends.
     */
    public void setItems(List<CategoryItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Sub-topic rows inflate the count-badge layout and every other view type inflates the test
     * row. The view type is passed on so the holder looks up only the views that layout has.
     */
    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if(viewType == viewTypeSubTopic) {
            view = inflater.inflate(R.layout.category_sub_topic_list_row, parent, false);
        } else {
            view = inflater.inflate(R.layout.category_free_test_row, parent, false);
        }
        return new CategoryViewHolder(view, viewType);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Binds in two stages: first the row body according to item type, then the action button both
     * row kinds share, whose text depends on the item's counts, lock state and content type.
     */
    @Override
    public void onBindViewHolder(final CategoryViewHolder holder, int position) {

        CategoryItem item = items.get(position);

        if(item.getItemType() == viewTypeSubTopic) {
            holder.subTopicName.setText(item.getSubTopicName());
            // Badges are packed from the left in the order tests, PDFs, videos, so only kinds with
            // a positive count get a slot. For example, 0 tests, 2 PDFs and 4 videos show Pdf in
            // slot 1 and Videos in slot 2, with slot 3 hidden.
            if(item.getTestCount() == 0 && item.getPdfCount() == 0 && item.getVideoCount() == 0) {
                // INVISIBLE rather than GONE keeps each badge slot's space in the layout even when
                // it is empty.
                holder.count1Layout.setVisibility(View.INVISIBLE);
                holder.count2Layout.setVisibility(View.INVISIBLE);
                holder.count3Layout.setVisibility(View.INVISIBLE);
            } else if(item.getTestCount() > 0 && item.getPdfCount() > 0 && item.getVideoCount() > 0) {
                holder.count1Layout.setVisibility(View.VISIBLE);
                bindCountViews(holder.count1Layout, holder.count1Text, holder.count1Icon,
                        1, item);
                holder.count2Layout.setVisibility(View.VISIBLE);
                bindCountViews(holder.count2Layout, holder.count2Text, holder.count2Icon,
                        2, item);
                holder.count3Layout.setVisibility(View.VISIBLE);
                bindCountViews(holder.count3Layout, holder.count3Text, holder.count3Icon,
                        3, item);

            } else  if(item.getTestCount() > 0 && item.getPdfCount() > 0) {
                holder.count1Layout.setVisibility(View.VISIBLE);
                bindCountViews(holder.count1Layout, holder.count1Text, holder.count1Icon,
                        1, item);
                holder.count2Layout.setVisibility(View.VISIBLE);
                bindCountViews(holder.count2Layout, holder.count2Text, holder.count2Icon,
                        2, item);
                holder.count3Layout.setVisibility(View.INVISIBLE);
            } else  if(item.getPdfCount() > 0 && item.getVideoCount() > 0 ) {
                // With no tests, the PDF badge moves into slot 1 and the video badge into slot 2.
                holder.count1Layout.setVisibility(View.VISIBLE);
                bindCountViews(holder.count1Layout, holder.count1Text, holder.count1Icon,
                        2, item);
                holder.count2Layout.setVisibility(View.VISIBLE);
                bindCountViews(holder.count2Layout, holder.count2Text, holder.count2Icon,
                        3, item);
                holder.count3Layout.setVisibility(View.INVISIBLE);

            } else  if(item.getTestCount() > 0 && item.getVideoCount() > 0) {
                holder.count1Layout.setVisibility(View.VISIBLE);
                bindCountViews(holder.count1Layout, holder.count1Text, holder.count1Icon,
                        1, item);
                holder.count2Layout.setVisibility(View.VISIBLE);
                bindCountViews(holder.count2Layout, holder.count2Text, holder.count2Icon,
                        3, item);
                holder.count3Layout.setVisibility(View.INVISIBLE);

            } else if(item.getTestCount() > 0) {
                holder.count1Layout.setVisibility(View.VISIBLE);
                bindCountViews(holder.count1Layout, holder.count1Text, holder.count1Icon,
                        1, item);
                holder.count2Layout.setVisibility(View.INVISIBLE);
                holder.count3Layout.setVisibility(View.INVISIBLE);
            } else if(item.getPdfCount() > 0) {
                holder.count1Layout.setVisibility(View.VISIBLE);
                bindCountViews(holder.count1Layout, holder.count1Text, holder.count1Icon,
                        2, item);
                holder.count2Layout.setVisibility(View.INVISIBLE);
                holder.count3Layout.setVisibility(View.INVISIBLE);
            } else if(item.getVideoCount() > 0) {
                holder.count1Layout.setVisibility(View.VISIBLE);
                bindCountViews(holder.count1Layout, holder.count1Text, holder.count1Icon,
                        3, item);
                holder.count2Layout.setVisibility(View.INVISIBLE);
                holder.count3Layout.setVisibility(View.INVISIBLE);
            }
            holder.parentLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.category_shadow2));

            AppUtils.applyFont(context, holder.subTopicName, AppUtils.WidgetType.TEXTVIEW, AppUtils.FontType.CALIBRI, Typeface.BOLD);
        } else {
            // Only test rows change background in free mode; sub-topic rows use the shadow
            // background in both modes.
            if(isFreeMode){
                holder.parentLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.category_free_test_shape));
            } else {
                holder.parentLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.category_shadow2));
            }
            holder.testName.setText(item.getTestName());
            // The duration is divided by 60 with integer division, so 150 shows as 2 and 59 shows
            // as 0.
            holder.queTime.setText(context.getResources().getString(R.string.integer_que_pipe_integer_time, item.getQuestionCount(), item.getDuration() / 60));

            AppUtils.applyFont(context, holder.testName, AppUtils.WidgetType.TEXTVIEW, AppUtils.FontType.CALIBRI, Typeface.BOLD);
            AppUtils.applyFont(context, holder.queTime, AppUtils.WidgetType.TEXTVIEW, AppUtils.FontType.CALIBRI, Typeface.NORMAL);
        }

        AppUtils.applyFont(context, holder.actionButton, AppUtils.WidgetType.TEXTVIEW, AppUtils.FontType.CALIBRI, Typeface.NORMAL);
        // Rows holding more than one test, or any PDF or video, get a plain button labelled View
        // for content type 2 and Take Test otherwise. A count of exactly one test falls through to
        // the per-item states below.
        if(item.getTestCount() > 1
                || item.getPdfCount() > 0
                || item.getVideoCount() > 0
        ) {
            holder.actionButton.setText(item.getContentType() == 2 ? "View" : "Take Test");
            holder.actionButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,0);
            holder.actionButton.setBackground(ContextCompat.getDrawable(context, R.drawable.category_take_test_shape));
        } else {
            // Lock status 1 takes priority over content type: the row shows Unlock with the lock
            // icon, whatever it contains.
            if (item.getLockStatus() == 1) { //locked
                holder.actionButton.setBackground(ContextCompat.getDrawable(context, R.drawable.category_unlock_shape));
                holder.actionButton.setText("Unlock");
                holder.actionButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lock_icon, 0, 0,0);
            } else {
                // Cases 1 and 3 set nothing, so the button is first cleared as a new row shows it,
                // keeping nothing from the row this holder showed before.
                holder.actionButton.setText("");
                holder.actionButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                holder.actionButton.setBackground(null);
                // Every case except 4 returns here, so setCompoundDrawablePadding at the end of
                // the method runs only for multi-content rows, locked rows and content type 4.
                switch (item.getContentType()) {
                    case 1:
                        return;
                    case 5:
                        //PDF
                        String link = item.getFileLink();
                        // The file name is the text after the last slash of the link, or the whole
                        // link if it has no slash. performItemClick uses the same name and path
                        // rule to find or save the file.
                        AppUtils.log(AppUtils.AppLogger.e, "link", "link = " + link + " filename= " + link.substring(link.lastIndexOf("/") + 1));
                        currentFileName = link.substring(link.lastIndexOf("/") + 1);
                        currentFile = new File(userDownloadDir + PrefUtils.getPref(context, "user_id") + "/" + currentFileName);
                        // Download shows when the link is empty or the file is missing on disk;
                        // View shows only when the file already exists in the user's folder.
                        if (item.getFileLink().equals("") || !currentFile.exists()) {
                            holder.actionButton.setText("Download");
                        } else {
                            holder.actionButton.setText("View");
                        }
                        holder.actionButton.setBackground(ContextCompat.getDrawable(context, R.drawable.category_take_test_shape));
                        holder.actionButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        return;
                    case 2:
                        //for solutions
                        holder.actionButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        holder.actionButton.setBackground(ContextCompat.getDrawable(context, R.drawable.category_take_test_shape));
                        holder.actionButton.setText("View");
                        return;
                    case 3:
                        return;
                    case 4:
                        int testCount = 0;
                        // A ttaken id other than 0 marks a finished attempt: result type 1 shows
                        // Scorecard and any other type shows Analysis.
                        if (!item.getTtakenId().equalsIgnoreCase("0")) {
                            holder.actionButton.setText(item.getResultType() == 1 ? "Scorecard" : "Analysis");
                            holder.actionButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                            holder.actionButton.setBackground(ContextCompat.getDrawable(context, R.drawable.category_analysis_shape));
                        } else {
                            // Only tests with source 1 are looked up in the local resume_test
                            // table, by test id and user id, both quoted as SQL string literals.
                            // Other sources keep a count of 0 and show Take Test.
                            if (item.getTestSource() == 1) {
                                testCount = dbHelper.countRows("resume_test", "test_id=" +
                                        DatabaseUtils.sqlEscapeString(String.valueOf(item.getTestId())) + " AND user_id=" +
                                        DatabaseUtils.sqlEscapeString(String.valueOf(PrefUtils.getPref(context, "user_id"))));
                            }
                            if (testCount > 0){
                                holder.actionButton.setText("Resume");
                            } else {
                                holder.actionButton.setText("Take Test");
                            }
                            holder.actionButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                            holder.actionButton.setBackground(ContextCompat.getDrawable(context, R.drawable.category_take_test_shape));
                        }
                        break;
                    default:
                        return;
                }
            }
        }

        holder.actionButton.setCompoundDrawablePadding(10);
    }

    /**
     * Any item type other than viewTypeSubTopic maps to viewTypeItem, so onCreateViewHolder and
     * onBindViewHolder agree on which layout a row uses.
     */
    @Override
    public int getItemViewType(int position) {
        return items.get(position).getItemType() == viewTypeSubTopic ? viewTypeSubTopic : viewTypeItem;
    }

    /**
     * Holds the views of either layout. Fields that belong to the other layout stay null, so they
     * may only be touched for rows of the matching view type.
     */
    public class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        private ConstraintLayout parentLayout;

        //Test Views:
        private TextView testName;
        private TextView queTime;
        private TextView actionButton;

        //Sub Topic Views
        private View count1Layout;
        private TextView count1Icon;
        private TextView count1Text;
        private View count2Layout;
        private TextView count2Icon;
        private TextView count2Text;
        private View count3Layout;
        private TextView count3Icon;
        private TextView count3Text;

        //Sub Topic
        private TextView subTopicName;

        /**
         * parentLayout and actionButton are looked up for both view types, so both row layouts
         * need these ids.
         */
        public CategoryViewHolder(View view, int viewType) {
            super(view);
            parentLayout = view.findViewById(R.id.cl_parent);
            actionButton = view.findViewById(R.id.btn_action);

            // Each count slot is an instance of the same child layout, so its icon and text are
            // looked up inside that slot rather than across the whole row.
            if(viewType == viewTypeSubTopic) {
                subTopicName = view.findViewById(R.id.sub_topic_name);
                count1Layout = view.findViewById(R.id.v_count1);
                count1Icon = count1Layout.findViewById(R.id.test_icon);
                count1Text = count1Layout.findViewById(R.id.test_text);
                count2Layout = view.findViewById(R.id.v_count2);
                count2Icon = count2Layout.findViewById(R.id.test_icon);
                count2Text = count2Layout.findViewById(R.id.test_text);
                count3Layout = view.findViewById(R.id.v_count3);
                count3Icon = count3Layout.findViewById(R.id.test_icon);
                count3Text = count3Layout.findViewById(R.id.test_text);
                count1Layout.setOnClickListener(this);
                count2Layout.setOnClickListener(this);
                count3Layout.setOnClickListener(this);
            } else {
                testName = view.findViewById(R.id.tv_test_name);
                queTime = view.findViewById(R.id.tv_que_time);
            }

            // The click reads the item through getAdapterPosition at click time, so it acts on the
            // row the holder currently shows, not the one it was created for.
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a model host, outside free mode and with a listener set, a
                    // multi-content row hands off through the first badge's label, the same as
                    // tapping slot 1. Everything else goes to performItemClick.
                    if(detailModel != null && !isFreeMode && listener != null) {
                        CategoryItem item = items.get(getAdapterPosition());
                        if(item.getTestCount() > 1
                                || item.getPdfCount() > 0
                                || item.getVideoCount() > 0
                        ) {
                            getOuter().handleTestListItemClick(count1Text, getAdapterPosition());
                            return;
                        }
                    }

                    // The action button is passed in so that performItemClick can reset its text
                    // to Download when the device is offline.
                    getOuter().performItemClick(actionButton, getAdapterPosition());
                }
            });
        }

        /**
         * The kind sent to the listener comes from the clicked slot's label, not from its
         * position, because badges are packed: slot 1 reading Pdf sends 2.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.v_count1:
                    AppUtils.log(AppUtils.AppLogger.e, "CTLA", "v_count1");
                    getOuter().handleTestListItemClick(count1Text, getAdapterPosition());
                    break;
                case R.id.v_count2:
                    AppUtils.log(AppUtils.AppLogger.e, "CTLA", "v_count2");
                    getOuter().handleTestListItemClick(count2Text, getAdapterPosition());
                    break;
                case R.id.v_count3:
                    getOuter().handleTestListItemClick(count3Text, getAdapterPosition());
                    AppUtils.log(AppUtils.AppLogger.e, "CTLA", "v_count3");
                    break;
            }
        }

        private CategoryDetailAdapter getOuter() {
            return CategoryDetailAdapter.this;
        }
    }

    /**
     * Writes one badge. Kind 1 is tests, labelled Solutions when the content type is 2; kind 2 is
     * PDFs; kind 3 is videos. Any other kind leaves the icon untouched and shows an empty label
     * with a count of 0.
     */
    private void bindCountViews(View view, TextView textView, TextView iconView,
                                int viewType, CategoryItem item) {
        view.setVisibility(View.VISIBLE);
        String text= "";
        int count = 0;
        switch (viewType) {
            case 1:
                text = "Tests";
                count = item.getTestCount();
                if(item.getContentType() == 2) {
                    //solution
                    text = "Solutions";
                }
                iconView.setText(context.getResources().getString(R.string.category_test_icon));
                iconView.setTextColor(ContextCompat.getColor(context, R.color.category_test_icon_col));
                break;
            case 2:
                text = "Pdf";
                count = item.getPdfCount();
                iconView.setText(context.getResources().getString(R.string.category_pdf_icon));
                iconView.setTextColor(ContextCompat.getColor(context, R.color.category_pdf_icon_col));
                break;
            case 3:
                text = "Videos";
                count = item.getVideoCount();
                iconView.setText(context.getResources().getString(R.string.category_video_icon));
                iconView.setTextColor(ContextCompat.getColor(context, R.color.category_video_icon_col));
                break;
        }

        // The label gets a leading space before formatting. handleTestListItemClick later trims
        // this text and switches on its first space-separated word, so it relies on the label
        // coming first.
        textView.setText(context.getResources().getString(R.string.string_space_bracket_int_bracket
                , " " + text, count));

        AppUtils.applyFont(context, textView, AppUtils.WidgetType.TEXTVIEW, AppUtils.FontType.CALIBRI, Typeface.NORMAL);
        AppUtils.applyFont(context, iconView, AppUtils.WidgetType.TEXTVIEW, AppUtils.FontType.CATEGORY_FONT, Typeface.NORMAL);
    }

    /**
     * Handles a tap on a single-item row's button. Locked rows only show the unlock alert; types
     * 1, 2 and 3 do nothing; type 5 opens or downloads the PDF; type 4 starts the matching screen.
     * Only type 4 reaches updateDetailState, because every other case returns.
     */
    private void performItemClick(TextView textView, int position) {
        CategoryItem item = items.get(position);
        if(item.getLockStatus() == 1) {
            AppUtils.showAlert(context, "", context.getResources().getString(R.string.unlock_test));
        } else {
            switch (item.getContentType()) {
                case 3:
                case 1:
                    return;
         case 5:
             //pdf file
             String link = item.getFileLink();
             AppUtils.log(AppUtils.AppLogger.e, "link", "link = " + link + " filename= " + link.substring(link.lastIndexOf("/") + 1));
             // An empty link shows a No record found toast instead of building a path.
             if(!link.equals("")) {
                 currentFileName = link.substring(link.lastIndexOf("/") + 1);
                 File file =  new File(userDownloadDir + PrefUtils.getPref(context, "user_id") + "/" + currentFileName);
                 AppUtils.log(AppUtils.AppLogger.e, "file= ", "exists= " + file.exists() + " path= " + userDownloadDir + PrefUtils.getPref(context, "user_id") + "/" + currentFileName);
                 if (file.exists()) {
                     AppUtils.openFile(context, userDownloadDir + PrefUtils.getPref(context, "user_id") + "/" + currentFileName);
                 } else {
                     // When offline, the button text is reset to Download and a toast is shown; no
                     // download starts and pendingPosition keeps its previous value.
                     if (NetworkChecker.getInstance(context).isOnline()) {
                         pendingPosition = position;
                         DownloadService downloadService = new DownloadService(context);
                         downloadService.setCallback(this);
                         // The link and file name go to the service with this adapter as its
                         // callback. pendingPosition is set first so onDownloadComplete knows
                         // which row to update.
                         downloadService.execute(item.getFileLink(), currentFileName);
                     } else {
                         textView.setText("Download");
                         AppUtils.showToast(context, "Check your internet connection");
                     }
                 }
             } else {
                 AppUtils.showToast(context , "No record found.");
             }
             return;
                case 2:
                    //view solutions
                    return;
       case 4:
           Intent nextActivity;
           // Source 0 opens the item's link in the web screen with auto-login set; any other
           // source is handled as a local test.
           if(item.getTestSource() == 0) {
               nextActivity = new Intent(context, WebLinkNew.class);
               nextActivity.putExtra("is_header", item.getIsHeader());
               nextActivity.putExtra("link", item.getLink());
               nextActivity.putExtra("header_text", item.getTestName());
               nextActivity.putExtra("get_auto_login", 1);
               nextActivity.putExtra("module", false);
           }else {
               // Local TEST
               if (item.getTtakenId().equalsIgnoreCase("0")) {
                   // A ttaken id of 0 means there is no finished attempt. A matching resume_test
                   // row for this test and user then means there is an unfinished attempt to
                   // resume.
                   int testCount = dbHelper.countRows("resume_test", "test_id like " +
                           DatabaseUtils.sqlEscapeString(String.valueOf(item.getTestId())) + " AND user_id = " +
                           DatabaseUtils.sqlEscapeString(String.valueOf(PrefUtils.getPref(context, "user_id"))));
                   // Resume
                   if (testCount > 0) {
                       // Resuming reads the saved language and the ttaken id from the local tables
                       // for the same test and user.
                       String lang = dbHelper.getValue("resume_test", "language",
                               "test_id like " + DatabaseUtils.sqlEscapeString(String.valueOf(item.getTestId())) + " AND user_id = " +
                                       DatabaseUtils.sqlEscapeString(String.valueOf(PrefUtils.getPref(context, "user_id"))));

                       String ttakenID = dbHelper.getValue("ttaken_table", "ttakenId",
                               "test_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(item.getTestId())) + " AND user_id = " +
                                       DatabaseUtils.sqlEscapeString(String.valueOf(PrefUtils.getPref(context, "user_id"))));

                       nextActivity = new Intent(context, TestPlatform.class);
                       nextActivity.putExtra("ttakenId", ttakenID);
                       nextActivity.putExtra("btn", "Resume");
                       nextActivity.putExtra("testattempted", "");
                       // languageFlag is true only when the saved language is english, compared
                       // without regard to case.
                       if (lang.equalsIgnoreCase("english")) {
                           nextActivity.putExtra("languageFlag", true);
                       } else {
                           nextActivity.putExtra("languageFlag", false);
                       }
                       nextActivity.putExtra("test_id", item.getTestId());
                       nextActivity.putExtra("boolFlag", true);
                       nextActivity.putExtra("no_entry_in_database", false);
                       nextActivity.putExtra("test_name", item.getTestName());
                       nextActivity.putExtra("isMock", item.getIsMock());
                       nextActivity.putExtra("lang", item.getLang());
                       nextActivity.putExtra("module", false);
                       // The English locale keeps the month abbreviation the same whatever the
                       // device language is.
                       nextActivity.putExtra("date", new SimpleDateFormat("MMM-dd,yyyy", Locale.ENGLISH).format(new Date()));

                       // The resume path starts its screen here and breaks out, so it skips the
                       // main category extras and the startActivity below, but still reaches
                       // updateDetailState.
                       context.startActivity(nextActivity);
                       break;
                   } else {
                       nextActivity = new Intent(context, TestInfo.class);
                       nextActivity.putExtra("test_id", item.getTestId());
                       nextActivity.putExtra("lang", item.getLang());
                       nextActivity.putExtra("isMock", item.getIsMock());
                       nextActivity.putExtra("module", false);
                   }
               } else {
                   // A finished attempt opens the analysis screen with its ttaken id.
                   nextActivity = new Intent(context, GeneralAnalysis.class);
                   nextActivity.putExtra("ttakenId", item.getTtakenId());
                   nextActivity.putExtra("test_id", item.getTestId());
                   nextActivity.putExtra("lang", item.getLang());
                   nextActivity.putExtra("isMock", item.getIsMock());
                   nextActivity.putExtra("test_name", item.getTestName());
               }
               // The TestInfo and analysis intents share these extras; the web intent does not get
               // them.
               nextActivity.putExtra("main_cat_id", mainCatId);
               nextActivity.putExtra("no_entry_in_database", true);
               nextActivity.putExtra("main_cat_name", mainCatName);

           }

           // Starts whichever intent the branches built: the web screen, the test info screen or
           // the analysis screen.
           context.startActivity(nextActivity);
       break;
                default:
                    return;
            }

            // Raises the host's refresh flags after any type 4 launch, including a resume.
            updateDetailState();
        }
    }

    /**
     * Maps the first word of a badge label to the kind sent to the listener: Tests or Solutions
     * send 1, Pdf sends 2, Videos sends 3, and any other text sends nothing. It assumes a listener
     * has been set through setListener.
     */
    private void handleTestListItemClick(TextView textView, int position) {
        String value = textView.getText().toString().trim();
        String[] parts = value.split(" ");
        AppUtils.log(AppUtils.AppLogger.e, "CTLA", "performTestListItemClick " +
                "text=" + value    );
        switch (parts[0]) {
            case "Tests" :
            case "Solutions" :
                listener.onTestItemClick(position, 1);
                break;
            case "Pdf":
                listener.onTestItemClick(position, 2);
                break;
            case "Videos":
                listener.onTestItemClick(position, 3);
                break;
            default :
                break;
        }
    }

    /**
     * Each non-null host gets refreshNeeded set to true; the model also gets moduleType 4 outside
     * free mode and 3 in free mode.
     */
    private void updateDetailState() {
        if(detailState != null) {
            detailState.refreshNeeded = true;
        }
        if(detailModel != null) {
            detailModel.refreshNeeded = true;
            detailModel.moduleType = !isFreeMode ? 4 : 3;
        }
    }

    /**
     * viewType is the badge kind: 1 for tests or solutions, 2 for PDFs, 3 for videos.
     */
    public interface OnTestItemClickListener {
        public void onTestItemClick(int position, int viewType);
    }

    /**
     * Sets the pending row's action text to View and rebinds every row, and binding a PDF row also
     * checks the file on disk again. The size check skips the update when setItems has since
     * shrunk the list below the saved position.
     */
    @Override
    public void onDownloadComplete(boolean isDownloaded) {
        if(pendingPosition >= 0 && items.size() > pendingPosition) {
            items.get(pendingPosition).setActionText("View");
            notifyDataSetChanged();
        }
    }
}
