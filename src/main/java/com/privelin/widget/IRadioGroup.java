/*
 * Keeps single selection among RadioButtons that are direct children or are found inside child
 * ViewGroups, tracking the chosen button's id in checkedId. When a child is added, a hierarchy
 * listener wires each RadioButton with a shared check-change listener and click listener, and
 * gives it an id if it has none. A check change unchecks the previously chosen button and reports
 * the new id, or -1, through OnCheckedIdChangeListener. suppressCheck is raised around every check
 * change this class makes itself so those changes are not handled again. With sameCheckedEnabled,
 * clicking the already chosen button reports its id again.
 */
package com.privelin.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * 哈哈...似乎可以自由控制单选了
 */
public class IRadioGroup extends LinearLayout{

    /**
     * -1 means no button is chosen.
     */
    public int checkedId = -1;
    public CompoundButton.OnCheckedChangeListener checkedChangeListener;
    /**
     * Raised while this class changes check states itself, so RadioCheckedListener ignores the
     * resulting callbacks.
     */
    public boolean suppressCheck = false;
    public IRadioGroup.RadioHierarchyListener hierarchyListener;
    public OnCheckedIdChangeListener onCheckedIdChangeListener;
    //是否允许重复点击
    public boolean sameCheckedEnabled = false;
    /**
     * Set when a button's own check change picked it, so the click that made the pick does not
     * notify the listener a second time.
     */
    public boolean pickedByCheck = false;

    /**
     * Attached to every wired RadioButton. On a click it runs after the check change that the same
     * click caused.
     */
    public View.OnClickListener checkedClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int checkedId = v.getId();
            // The flag is read and cleared on every click, so it only ever applies to the click
            // that follows one check change.
            boolean picked = pickedByCheck;
            pickedByCheck = false;

            // A click on an already checked RadioButton causes no check change, so this is the
            // only path that reports it again. When picked is true, onCheckedChanged has already
            // reported this click.
            if (sameCheckedEnabled && !picked && (v instanceof RadioButton) && checkedId == IRadioGroup.this.checkedId){
                setCheckedId(checkedId);
            }
        }
    };

    public IRadioGroup(Context context) {
        super(context);
        // Only this constructor forces vertical orientation, while the attribute constructor keeps
        // whatever the attributes or LinearLayout defaults give.
        setOrientation(LinearLayout.VERTICAL);
        initListeners();
    }

    public IRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        initListeners();
    }

    @Override
    public LinearLayout.LayoutParams generateDefaultLayoutParams() {
        return new IRadioGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {

        // A child that arrives already checked takes over the selection: the old button is
        // unchecked with callbacks suppressed, then the new id is stored and reported.
        if (child instanceof RadioButton) {
            final RadioButton button = (RadioButton) child;
            if (button.isChecked()) {
                suppressCheck = true;
                if (checkedId != -1) {
                    setRadioChecked(checkedId, false);
                }
                suppressCheck = false;
                setCheckedId(button.getId());
            }
        } else if (child instanceof ViewGroup) {
            // For a container child, only the button returned by findRadioButton is looked at.
            RadioButton button = findRadioButton((ViewGroup) child);
            if (button != null && button.isChecked()) {
                suppressCheck = true;
                if (checkedId != -1) {
                    setRadioChecked(checkedId, false);
                }
                suppressCheck = false;
                setCheckedId(button.getId());
            }
        }

        // Adding the child fires RadioHierarchyListener.onChildViewAdded, which wires its
        // listeners after the checks above.
        super.addView(child, index, params);
    }

    @Override
    public boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof IRadioGroup.LayoutParams;
    }


    public int getCheckedRadioButtonId() {
        return checkedId;
    }

    /**
     * 勾选某个RadioButton
     * @param id id
     */
    public void check(int id) {
        // Passing -1 always runs and reports -1, even when nothing was chosen, while passing the
        // id already chosen does nothing.
        if (id == -1 || (id != checkedId)) {
            suppressCheck = true;
            if (checkedId != -1) {
                setRadioChecked(checkedId, false);
            }
            if (id != -1) {
                setRadioChecked(id, true);
            }
            suppressCheck = false;
            setCheckedId(id);
        }
    }

    public RadioButton findRadioButton(ViewGroup container){
        RadioButton result = null;
        // The search is depth-first and a later match overwrites an earlier one, so it returns the
        // last RadioButton in child order, nested ones included, or null if there is none.
        for (int i = 0, count = container.getChildCount(); i < count; i++) {
            if (container.getChildAt(i) instanceof RadioButton) {
                result = (RadioButton) container.getChildAt(i);
            } else if (container.getChildAt(i) instanceof ViewGroup) {

                RadioButton nested = findRadioButton((ViewGroup) container.getChildAt(i));
                if (nested != null) {
                    result = nested;
                }
            }
        }
        return result;
    }

    /**
     * @return 新的LayoutParams
     */
    @Override
    public IRadioGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new IRadioGroup.LayoutParams(getContext(), attrs);
    }

    public static class LayoutParams extends LinearLayout.LayoutParams {

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        @Override
        public void setBaseAttributes(TypedArray a,
                                      int widthAttr, int heightAttr) {

            // A missing layout_width or layout_height falls back to WRAP_CONTENT instead of being
            // required.
            if (a.hasValue(widthAttr)) {
                width = a.getLayoutDimension(widthAttr, "layout_width");
            } else {
                width = WRAP_CONTENT;
            }

            if (a.hasValue(heightAttr)) {
                height = a.getLayoutDimension(heightAttr, "layout_height");
            } else {
                height = WRAP_CONTENT;
            }
        }
    }

    public final void initListeners() {
        checkedChangeListener = new RadioCheckedListener();
        // The super setter is called so the internal listener stays installed, and the overridden
        // setter only stores the caller's listener as its delegate.
        super.setOnHierarchyChangeListener(hierarchyListener = new RadioHierarchyListener());
    }

    public final void setRadioChecked(int id, boolean checked){
        // findViewById searches the whole subtree, so buttons nested in child containers are
        // found, and an id that matches no RadioButton is ignored.
        View child = findViewById(id);
        if (child != null && child instanceof RadioButton) {
            ((RadioButton) child).setChecked(checked);
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        // addView may have set checkedId during inflation, so the check mark is applied again once
        // all children exist and the id is reported.
        if (checkedId != -1) {
            suppressCheck = true;
            setRadioChecked(checkedId, true);
            suppressCheck = false;
            setCheckedId(checkedId);
        }
    }

    /**
     * The listener is called even when the id is unchanged.
     */
    public void setCheckedId(int id){
        checkedId = id;
        //真实的回调
        if (onCheckedIdChangeListener != null)
            onCheckedIdChangeListener.onCheckedIdChanged(this, checkedId);
    }

    //仅仅更改checkedId
    public void setCheckedIdWithoutNotify(int id){
        checkedId = id;
    }

    public void setOnCheckedChangeListener(OnCheckedIdChangeListener listener) {

        onCheckedIdChangeListener = listener;
    }

    @Override
    public void setOnHierarchyChangeListener(OnHierarchyChangeListener listener) {
        // The internal hierarchy listener stays in place and calls this delegate after doing its
        // own wiring.
        hierarchyListener.delegate = listener;
    }

    public void setSameCheckedEnable(boolean enable){
        sameCheckedEnabled = enable;
    }

    public class RadioCheckedListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
            // Changes made by this class under suppressCheck stop here, which also stops the
            // recursion that unchecking the old button would otherwise cause.
            if (suppressCheck) {
                return;
            }

            suppressCheck = true;

            // The old button is unchecked with suppression on, then the id of the button that
            // fired is recorded, or -1 when that button was unchecked.
            if (checkedId != -1) {
                setRadioChecked(checkedId, false);
            }
            suppressCheck = false;

            //执行自己的逻辑
            int id = buttonView.getId();
            // Tells checkedClickListener that this click's pick has already been reported.
            pickedByCheck = isChecked;
            setCheckedId(isChecked ? id : -1);
        }
    }


    public class RadioHierarchyListener implements OnHierarchyChangeListener{
        public OnHierarchyChangeListener delegate;
        @Override
        public void onChildViewAdded(View parent, View child) {
            //有可能不是直属的孙子！（IRadioGroup嵌套
            if (parent == IRadioGroup.this && child instanceof RadioButton){
                // Only direct children are handled, so buttons of a nested group are not wired by
                // this group.
                int id = child.getId();
                // 如果新添加的RadioButton没有id的话，我们动态设置一个
                // 由于RadioButton是唯一的，所以我们使用hashCode作为id。
                if (id == NO_ID) {
                    // A button with no id gets its hashCode as an id, so setRadioChecked can find
                    // it with findViewById.
                    id = child.hashCode();
                    child.setId(id);
                }
                ((RadioButton)child).setOnCheckedChangeListener(checkedChangeListener);
                child.setOnClickListener(checkedClickListener);
            } else if (parent == IRadioGroup.this && child instanceof ViewGroup){
                //使用正在被添加的ViewGroup来递归处理
                RadioButton rb = findRadioButton((ViewGroup) child);
                if (rb != null) {
                    int id = rb.getId();
                    // 如果新添加的RadioButton没有id的话，我们动态设置一个
                    // 由于RadioButton是唯一的，所以我们使用hashCode作为id。
                    if (id == NO_ID) {
                        id = rb.hashCode();
                        rb.setId(id);
                    }
                    //添加勾选事件
                    rb.setOnCheckedChangeListener(checkedChangeListener);
                    rb.setOnClickListener(checkedClickListener);
                }
            }

            if (delegate != null) {
                delegate.onChildViewAdded(parent, child);
            }
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {
            //如果是移除的一个RadioButton的话，我们需要取消这个RadioButton所绑定的
            //事件监听
            if (parent == IRadioGroup.this && child instanceof RadioButton){
                ((RadioButton)child).setOnCheckedChangeListener(null);
            } else if (parent == IRadioGroup.this && child instanceof ViewGroup){
                // Removed buttons have their check listener cleared so they no longer change
                // checkedId.
                RadioButton rb = findRadioButton((ViewGroup) child);
                if (rb != null) {
                    rb.setOnCheckedChangeListener(null);
                }
            }

            if (delegate != null) {
                delegate.onChildViewRemoved(parent, child);
            }
        }
    }


    public interface OnCheckedIdChangeListener{
        /**
         * checkedId is -1 when the selection was cleared.
         */
        void onCheckedIdChanged(IRadioGroup group, int checkedId);
    }
}
