/*
 * Marker interface with no members that only makes implementers Serializable.
 */
package com.garnedor.document.excel.tools.core.platform.core.base.entity;

import java.io.Serializable;

public interface BaseEntity extends Serializable {
}
