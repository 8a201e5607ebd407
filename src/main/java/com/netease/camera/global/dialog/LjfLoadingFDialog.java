package com.netease.camera.global.dialog;

/**
 * Fragment 用的加载中对话框：同一个实例反复显示/关闭，按返回键只关闭对话框（不设监听的 LoadingFDialog）。
 */
public class LjfLoadingFDialog extends LoadingFDialog {
}
