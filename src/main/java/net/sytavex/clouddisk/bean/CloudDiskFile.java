package net.sytavex.clouddisk.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * An entry of a cloud-disk folder: item type 10 a folder, 11 a file.
 */
public interface CloudDiskFile extends MultiItemEntity {
}
