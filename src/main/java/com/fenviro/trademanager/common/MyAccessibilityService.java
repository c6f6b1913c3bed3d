/*
 * Reacts only to accessibility events from the system Settings package. On each one it walks the
 * active window's node tree for an entry labelled as the serial number and broadcasts the first
 * non-blank text after that label in the extra "sn". It keeps no state, so every matching Settings
 * event starts a fresh search and may broadcast the same value again.
 */
package com.fenviro.trademanager.common;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.fenviro.trademanager.application.Dbg;

/**
 * @description 在系统设置的状态信息页面读取序列号，找到后广播ACTION_DEVICE_SN_FOUND
 */
public class MyAccessibilityService extends AccessibilityService {
    private static final String SETTINGS_PACKAGE = "com.android.settings";
    /**
     * Labels are matched ignoring case and surrounding spaces.
     */
    private static final String[] SN_LABELS = {"序列号", "Serial number"};

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (event == null || event.getPackageName() == null
                || !SETTINGS_PACKAGE.equals(event.getPackageName().toString())) {
            return;
        }
        // getRootInActiveWindow may return null, in which case findSn returns null and nothing is
        // sent.
        String sn = findSn(getRootInActiveWindow());
        if (sn != null) {
            Dbg.print("辅助功能读到序列号", sn);
            Intent intent = new Intent(ActionID.ACTION_DEVICE_SN_FOUND);
            intent.putExtra("sn", sn);
            sendBroadcast(intent);
        }
    }

    /**
     * 序列号条目的值是同一条目里标题之后的那段文字
     */
    private String findSn(AccessibilityNodeInfo node) {
        // Depth-first search. When a child is a label, its later siblings are scanned for trimmed,
        // non-blank text. For example, children ["Serial number", "", " ABC123 "] give "ABC123".
        // If no sibling has text, the search goes on into the label's own subtree and the
        // remaining children.
        if (node == null) return null;
        for (int i = 0; i < node.getChildCount(); i++) {
            AccessibilityNodeInfo child = node.getChild(i);
            if (child == null) continue;
            if (isSnLabel(child.getText())) {
                for (int j = i + 1; j < node.getChildCount(); j++) {
                    AccessibilityNodeInfo value = node.getChild(j);
                    if (value != null && value.getText() != null && value.getText().toString().trim().length() > 0) {
                        return value.getText().toString().trim();
                    }
                }
            }
            // Every child is searched recursively, so labels nested at any depth are found.
            String sn = findSn(child);
            if (sn != null) return sn;
        }
        return null;
    }

    private boolean isSnLabel(CharSequence text) {
        if (text == null) return false;
        for (String label : SN_LABELS) {
            if (label.equalsIgnoreCase(text.toString().trim())) return true;
        }
        return false;
    }

    @Override
    public void onInterrupt() {
        Dbg.print("MyAccessibilityService onInterrupt");
    }
}
