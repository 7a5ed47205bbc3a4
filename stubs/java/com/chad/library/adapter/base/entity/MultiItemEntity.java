package com.chad.library.adapter.base.entity;

/** Stand-in for BaseRecyclerViewAdapterHelper's multi-type row: the type picks the row's layout. */
public interface MultiItemEntity {
    int getItemType();
}
