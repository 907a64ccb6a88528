/*
 * Binds a list of GameItem records to rows inflated from adapter_gamelist. Each row shows the
 * item's icon, title, size, type and version, plus an install button whose label follows the
 * item's status code. Clicks go to the RecyclerAdapter item-click callback with an action code: 0
 * for the install button, 1 for the delete area, and 2 for image or info clicks on the search
 * screen. In MainActivity each row also handles its own touches, so a leftward drag slides the
 * body open to show the delete area. After its callback runs, the install button swaps status 1
 * and 2 and redraws the whole list.
 */
package app.install.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jaldevex.install.ui.MainActivity;
import com.jaldevex.install.ui.install.GameSearchActivity;
import com.jaldevex.install.widget.CornerImageView;
import com.xiawaninstall.tool.R;

import cn.droidlover.xrecyclerview.RecyclerAdapter;

import app.ui.base.UnsupportedFlag;
import e.a.a.launcher.DensityUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class GameListAdapter3 extends RecyclerAdapter<GameListAdapter3.GameItem, GameListAdapter3.GameViewHolder> {

    /**
     * Mutable row record that the adapter reads through the static accessors below. The only field
     * the adapter changes after construction is status, in the install-button handler.
     */
    public static class GameItem {
        public Bitmap image;
        public String imageUrl;
        public String title, fileSize, fileType, version;
        public int status;
        public String downloadPath;
        public boolean selected = false;


        public GameItem(String title, String imageUrl, Bitmap image,
                        String fileSize, String downloadPath, String fileType, int status, boolean selected,String version) {
            this.title = title;
            this.imageUrl = imageUrl;
            this.image = image;
            this.fileSize = fileSize;
            this.downloadPath = downloadPath;
            this.fileType = fileType;
            this.status = status;
            this.selected = selected;
            this.version = version;
        }

        public static Bitmap getImage(GameItem item) {
            return item.image;
        }

        public static String getImageUrl(GameItem item) {
            return item.imageUrl;
        }

        public static String getTitle(GameItem item) {
            return item.title;
        }

        public static String getFileSize(GameItem item) {
            return item.fileSize;
        }

        public static String getFileType(GameItem item) {
            return item.fileType;
        }

        public static String getVersion(GameItem item) {
            return item.version;
        }

        public static int getStatus(GameItem item) {
            return item.status;
        }

        /**
         * Writes the new status and returns it, so a caller can set and read the value in one
         * call.
         */
        public static int setStatus(GameItem item, int status) {
            item.status = status;
            return item.status;
        }

        public static String getDownloadPath(GameItem item) {
            return item.downloadPath;
        }
    }

    /**
     * Pixel sizes computed once in the constructor from dp: a 10dp corner radius for icons and an
     * 8dp vertical margin around them.
     */
    public final int cornerRadius, itemMargin;
    public final RequestOptions imageOptions;

    public GameListAdapter3(Context context) {
        super(context);
        cornerRadius = (int) DensityUtil.dpToPx(this.context, 10);
        itemMargin = (int) DensityUtil.dpToPx(this.context, 8);
        // The launcher icon is shown while a URL icon loads and again if loading fails; these
        // options are used only when the item has no bitmap.
        imageOptions = new RequestOptions()
                .placeholder(R.mipmap.ic_launcher)
                .error(R.mipmap.ic_launcher);
    }

    public static class GameViewHolder extends RecyclerView.ViewHolder {
        public ConstraintLayout body;
        public CornerImageView image;
        public TextView titleView, fileSizeView, fileTypeView, installButton, versionView;
        public LinearLayout deleteLayout, infoLayout;

        public GameViewHolder(View itemView) {
            super(itemView);
            body = itemView.findViewById(R.id.cl_body);
            image = itemView.findViewById(R.id.game_img);
            titleView = itemView.findViewById(R.id.title);
            fileTypeView = itemView.findViewById(R.id.filetype);
            fileSizeView = itemView.findViewById(R.id.filesize);
            installButton = itemView.findViewById(R.id.install);
            versionView = itemView.findViewById(R.id.tv_version);
            deleteLayout = itemView.findViewById(R.id.ll_delete);
            infoLayout = itemView.findViewById(R.id.ll_game_info);
        }
    }

    /**
     * Static bridge to convertDipToPx, used by the touch listener; for example, 31dp on a screen
     * with density 2.0 gives 62px.
     */
    public static float dipToPx(GameListAdapter3 adapter, Context context, float dp) {
        return adapter.convertDipToPx(context, dp);
    }

    public final float convertDipToPx(Context context, float dp) {
        return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp,
                context.getResources().getDisplayMetrics());
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onBindViewHolder(GameViewHolder holder, final int position) {
        final GameItem item = items.get(position);
        // 图标
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.image.getLayoutParams();
        // The base margin is set on every bind before the edge cases below widen one side.
        params.topMargin = itemMargin;
        params.bottomMargin = itemMargin;

        // The first row doubles its top margin and the last row doubles its bottom margin, so 16dp
        // replaces 8dp. With a single item only the top is doubled, because position 0 matches the
        // first branch.
        if (position == 0) {
            params.topMargin = itemMargin * 2;
        } else if (position == getItemCount() - 1) {
            params.bottomMargin = itemMargin * 2;
        }
        holder.image.setLayoutParams(params);
        // A ready bitmap takes priority; Glide loads the URL only when no bitmap is set.
        if (GameItem.getImage(item) == null) {
            Glide.with(context)
                    .load(GameItem.getImageUrl(item))
                    .apply(imageOptions)
                    .into(holder.image);

        } else
            holder.image.setImageBitmap(GameItem.getImage(item));
        holder.image.setCorners(cornerRadius);
        // 标题
        holder.titleView.setText(GameItem.getTitle(item));
        // 文件大小
        holder.fileSizeView.setText(GameItem.getFileSize(item));
        // 文件类型
        holder.fileTypeView.setText(GameItem.getFileType(item));
        // 版本
        holder.versionView.setText(GameItem.getVersion(item));
        // 安装
        holder.setIsRecyclable(false);
        // Status 1 shows 暂停, 2 shows 继续, 3 and 4 both show 安装, and 5 shows 已安装. Any other value
        // leaves the button's current text as it was.
        if (GameItem.getStatus(item) == 1) {
            holder.installButton.setText("暂停");
        } else if (GameItem.getStatus(item) == 2) {
            holder.installButton.setText("继续");
        } else if (GameItem.getStatus(item) == 3) {
            holder.installButton.setText("安装");
        } else if (GameItem.getStatus(item) == 4) {
            holder.installButton.setText("安装");
        }  else if (GameItem.getStatus(item) == 5) {
            holder.installButton.setText("已安装");
        }

        // TextUtils.isEmpty is true for both null and empty text. An item without a download path
        // therefore hides the button but keeps its space, because INVISIBLE is used rather than
        // GONE.
        if (TextUtils.isEmpty(GameItem.getDownloadPath(item))) {
            holder.installButton.setVisibility(View.INVISIBLE);
        } else {
            holder.installButton.setVisibility(View.VISIBLE);
        }
        // 点击事件
        holder.installButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no click callback set, a tap does nothing, including no status change.
                if (getRecItemClick() != null) {
                    getRecItemClick().onItemClick(position, item, 0, holder);

                    // The callback sees the old status first; then 2 becomes 1 and 1 becomes 2,
                    // while other statuses stay. notifyDataSetChanged rebinds every row so the
                    // label follows.
                    if (GameItem.getStatus(item) == 2)
                        GameItem.setStatus(item, 1);
                    else if (GameItem.getStatus(item) == 1)
                        GameItem.setStatus(item, 2);

                    notifyDataSetChanged();
                }
            }
        });

        // Only in GameSearchActivity do the image and info area report clicks, with action code 2.
        if (holder.itemView.getContext() instanceof GameSearchActivity) {
            // 自定义的SearchActivity 监听item的点击事件
            View.OnClickListener onClickListener = v -> onItemClick(position, item, holder, v);
            holder.image.setOnClickListener(onClickListener);
            holder.infoLayout.setOnClickListener(onClickListener);
        }

        // In MainActivity the row handles its own touches to slide its body sideways and expose
        // the delete area. The listener keeps the position, item and holder from this bind.
        if (holder.itemView.getContext() instanceof MainActivity) {
            holder.itemView.setOnTouchListener(new View.OnTouchListener() {
                // Per-gesture state set on ACTION_DOWN: the press point, the previous point, the
                // 10dp slop, the 31dp delete width and the body's top and bottom at the start of
                // the gesture.
                private PointF downPoint;
                private PointF lastPoint;
                private float slop;
                private float deleteWidth;
                private int top;
                private int bottom;

                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:

                            // Sizes are recomputed from the view's context on each press; at
                            // density 3.0, slop is 30px and deleteWidth is 93px.
                            slop = dipToPx(GameListAdapter3.this, view.getContext(), 10);
                            deleteWidth = dipToPx(GameListAdapter3.this, view.getContext(), 31);
                            top = holder.body.getTop();
                            bottom = holder.body.getBottom();
                            downPoint = new PointF(motionEvent.getX(), motionEvent.getY());
                            lastPoint = new PointF(downPoint.x, downPoint.y);

                            break;
                        case MotionEvent.ACTION_MOVE:
                            // Dragging starts once horizontal travel from the press point passes
                            // slop. The RecyclerView parent is then told not to intercept touches,
                            // and pull-to-refresh is turned off on the grandparent. That
                            // grandparent must be a SwipeRefreshLayout, or the cast throws.
                            if (Math.abs(motionEvent.getX() - downPoint.x) > slop) {
                                holder.itemView.getParent().requestDisallowInterceptTouchEvent(true);
                                ((SwipeRefreshLayout) holder.itemView.getParent().getParent()).setEnabled(false);
                                // moveX is the step since the previous event, not since the press,
                                // so the body follows the finger in small increments.
                                int moveX = (int) (motionEvent.getX()
                                        - lastPoint.x);
                                moveContent(moveX);
                            }
                            // lastPoint is updated even while movement is still under slop, so the
                            // first drag step measures only from the latest move.
                            lastPoint.set(motionEvent.getX(), motionEvent.getY());
                            break;
                        case MotionEvent.ACTION_UP:
                            float deltaX = motionEvent.getX() - downPoint.x;
                            float deltaY = motionEvent.getY() - downPoint.y;
                            // A net leftward drag beyond deleteWidth opens the row to twice that
                            // width. At density 2.0, a 70px left drag exceeds 62px and leaves the
                            // body at x = -124. Any other release snaps the body back to 0 and
                            // removes the delete click listener.
                            if (deltaX < -deleteWidth) {
                                moveHolderTo((int) (-deleteWidth * 2));
                                holder.deleteLayout.setOnClickListener(v -> notifyItemClick(position, item, holder, v));
                            } else {
                                moveHolderTo(0);
                                holder.deleteLayout.setOnClickListener(null);
                            }
                            // Movement under slop on both axes counts as a tap and is passed on
                            // through performClick.
                            if (Math.max(Math.abs(deltaX), Math.abs(deltaY)) < slop) {
                                view.performClick();
                            }
                            // Interception and pull-to-refresh are restored on every release,
                            // whether or not a drag began.
                            holder.itemView.getParent()
                                    .requestDisallowInterceptTouchEvent(false);
                            ((SwipeRefreshLayout) holder.itemView.getParent().getParent()).setEnabled(true);
                            break;
                    }
                    // Returning true consumes every event, so the later MOVE and UP events of the
                    // gesture keep arriving here.
                    return true;
                }

                // Shifts the body horizontally by x from where it is now. It calls layout
                // directly, so the body's layout params are left untouched.
                private void moveContent(int x) {
                    int l = holder.body.getLeft() + x;
                    int t = holder.body.getTop();
                    int r = holder.body.getRight() + x;
                    int b = holder.body.getBottom();
                    holder.body.layout(l, t, r, b);
                }

                // Places the body at absolute left x with the full item width, using the top and
                // bottom captured at the press.
                private void moveHolderTo(int x) {
                    holder.body.layout(x, top, holder.itemView.getWidth() + x, bottom);
                }

                // Delete action: reports action code 1, then rebinds the whole list.
                private void notifyItemClick(int position, GameItem item, GameViewHolder holder, View v) {
                    if (getRecItemClick() != null) {
                        getRecItemClick().onItemClick(position, item, 1, holder);
                        notifyDataSetChanged();
                    }
                }
            });

        }


        // Checked last so that the disabled flag overrides the visibility chosen from the download
        // path.
        if (UnsupportedFlag.INSTANCE.isDisabled()) {
            holder.installButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Image or info click on the search screen: reports action code 2 without rebinding.
     */
    private void onItemClick(int position, GameItem item, GameViewHolder holder, View v) {
        if (getRecItemClick() != null) {
            getRecItemClick().onItemClick(position, item, 2, holder);
        }
    }

    @Override
    public GameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view is inflated with the parent for its layout params but not attached; the
        // RecyclerView attaches it itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_gamelist, parent, false);
        return new GameViewHolder(v);
    }
}
