/*
 * Holds the string names that the editor's JSON tree uses for node types, mark types and field
 * types, grouped in nested holder classes. It also holds fixed lists that group node types by how
 * they are handled. defaultRuleInfo builds the neutral rule-style object that TableStyleExporter
 * extends into a synthetic ruleMark, and the numeric table limits supply fallbacks such as the
 * minimum cell height written for an unset setheight. Every member is static, and the outer class
 * and all three nested holders have private constructors, so none of them can be instantiated.
 */
package com.garnedor.document.word.utils.dealReport;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 文档编辑器常量定义
 */
public final class WordEditorConstants {

    /**
     * Private, so the class serves only as a holder of constants.
     */
    private WordEditorConstants() {
    }

    // ==================== 节点类型 ====================

    /**
     * 节点类型
     */
    public static final class KEY_NODE_TYPE {
        /** 文档 */
        public static final String DOCUMENT = "doc";
        /** 页面 */
        public static final String PAGE = "page";
        /** 章节 */
        public static final String SECTION = "section";
        /** 段落 */
        public static final String PARAGRAPH = "paragraph";
        /** 标题 */
        public static final String HEADING = "heading";
        /** 表格 */
        public static final String TABLE = "table";
        /** 表头 */
        public static final String TABLE_HEADER = "tableHeader";
        /** 表格行 */
        public static final String TABLE_ROW = "tableRow";
        /** 表格单元格 */
        public static final String TABLE_CELL = "tableCell";
        /** 图片 */
        public static final String IMAGE = "image";
        /** 目录 */
        public static final String CATALOG = "catalog";
        /** 目录明细 */
        public static final String CATALOG_DETAIL = "catalogDetail";
        /** 水平线 */
        public static final String HORIZONTAL_RULE = "horizontalRule";
        /** 分页 */
        public static final String PAGE_BREAK = "pageBreak";

        /**
         * Generic list node type, alongside the bullet and ordered variants; it is one of the
         * entries in RULE_EXTENSION_NODE_TYPES.
         */
        public static final String LIST = "list";
        /** 无序列表 */
        public static final String BULLET_LIST = "bulletList";
        /** 有序列表 */
        public static final String ORDERED_LIST = "orderedList";
        /** 列表项 */
        public static final String LIST_ITEM = "listItem";
        /** 列表标记节点 */
        public static final String LIST_MARKER = "listMarker";

        /** 重复区域 */
        public static final String REPEAT_AREA = "repeatarea";
        /** 数据绑定 */
        public static final String DATA_BIND = "databind";
        /** 公式 */
        public static final String FORMULA = "formula";
        /** 页眉页脚 */
        public static final String HEADER_FOOTER = "headerFooter";
        /** 页眉 */
        public static final String HEADER = "header";
        /** 页脚 */
        public static final String FOOTER = "footer";
        /** 页面块 */
        public static final String PAGE_BLOCK = "pageBlock";
        /** 页码块 */
        public static final String PAGE_NUMBER_BLOCK = "pageNumberBlock";
        /** 引用 */
        public static final String BLOCKQUOTE = "blockquote";
        /** 代码块 */
        public static final String CODE_BLOCK = "codeBlock";
        /** 换行 */
        public static final String HARD_BREAK = "hardBreak";
        /** 文本块 */
        public static final String TEXT_BLOCK = "textBlock";
        /** 特殊字符 */
        public static final String SYMBOLS = "symbols";

        /**
         * Name of a text node, the leaf whose text and marks array TableStyleExporter reads inside
         * a paragraph; it is listed in CUSTOMIZABLE_NODE_TYPE.
         */
        public static final String TEXT = "text";
        /** 文本框 */
        public static final String TEXT_BOX = "textBox";
        /** Vue组件 */
        public static final String VUE_COMPONENT = "vueComponent";
        /** 组合区域 */
        public static final String COMBINE_AREA = "combineArea";
        /** 斜线表头 */
        public static final String DIAGONAL_HEADER = "diagonalHeader";
        /** 内容引用 */
        public static final String CONTENT_REFERENCE = "contentReference";
        /** 子文档区域 */
        public static final String SUB_DOCUMENT_AREA = "subDocumentArea";
        /** 下拉框控件 */
        public static final String DROPDOWN_WIDGET = "dropdownWidget";
        /** 日期选择器控件 */
        public static final String DATEPICKER_WIDGET = "datepickerWidget";

        private KEY_NODE_TYPE() {
        }
    }

    /** 段落样式的节点类型 */
    public static final List<String> PARAGRAPH_LIKE_NODE_TYPES = Collections.unmodifiableList(Arrays.asList(
            KEY_NODE_TYPE.PARAGRAPH,
            KEY_NODE_TYPE.HEADING
    ));

    /** 容器式节点类型 */
    public static final List<String> CONTAINER_LIKE_NODE_TYPES = Collections.unmodifiableList(Arrays.asList(
            KEY_NODE_TYPE.REPEAT_AREA,
            KEY_NODE_TYPE.COMBINE_AREA
    ));

    /** 页眉页脚样式的节点类型 */
    public static final List<String> HEADER_FOOTER_LIKE_NODE_TYPES = Collections.unmodifiableList(Arrays.asList(
            KEY_NODE_TYPE.HEADER_FOOTER,
            KEY_NODE_TYPE.HEADER,
            KEY_NODE_TYPE.FOOTER,
            KEY_NODE_TYPE.PAGE_BLOCK,
            KEY_NODE_TYPE.PAGE_NUMBER_BLOCK
    ));

    /** 可定制化的样式的节点类型 */
    public static final List<String> CUSTOMIZABLE_NODE_TYPE = Collections.unmodifiableList(Arrays.asList(
            KEY_NODE_TYPE.TEXT,
            KEY_NODE_TYPE.PARAGRAPH,
            KEY_NODE_TYPE.TABLE_CELL,
            KEY_NODE_TYPE.TABLE_ROW,
            KEY_NODE_TYPE.TABLE,
            KEY_NODE_TYPE.IMAGE,
            KEY_NODE_TYPE.HEADING,
            KEY_NODE_TYPE.LIST_MARKER,
            KEY_NODE_TYPE.DIAGONAL_HEADER
    ));

    /** 支持规则扩展标签的节点类型 */
    public static final List<String> RULE_EXTENSION_NODE_TYPES;
    static {
        // Mixes constants with the literal "checkbox", which has no KEY_NODE_TYPE entry. The
        // filled list is wrapped as unmodifiable below, so add or remove calls on
        // RULE_EXTENSION_NODE_TYPES throw UnsupportedOperationException.
        List<String> list = new ArrayList<>();
        list.add(KEY_NODE_TYPE.PARAGRAPH);
        list.add(KEY_NODE_TYPE.HEADING);
        list.add(KEY_NODE_TYPE.BULLET_LIST);
        list.add(KEY_NODE_TYPE.ORDERED_LIST);
        list.add(KEY_NODE_TYPE.LIST);
        list.add(KEY_NODE_TYPE.LIST_ITEM);
        list.add("checkbox");
        list.add(KEY_NODE_TYPE.TABLE);
        list.add(KEY_NODE_TYPE.TABLE_ROW);
        list.add(KEY_NODE_TYPE.IMAGE);
        list.add(KEY_NODE_TYPE.REPEAT_AREA);
        RULE_EXTENSION_NODE_TYPES = Collections.unmodifiableList(list);
    }

    // ==================== 标记类型 ====================

    /**
     * 标记类型
     */
    public static final class KEY_MARK_TYPE {
        /**
         * Mark type names, compared against the "type" value of a mark object inside a node's
         * marks array.
         */
        public static final String TEXT_STYLE = "textStyle";
        public static final String HIGH_LIGHT = "highlight";
        public static final String BOOK_MARK = "bookMark";
        public static final String FIELD_MARK = "fieldMark";
        /**
         * TableStyleExporter looks for this type on text nodes and uses it when it builds a new
         * mark for rule styling.
         */
        public static final String RULE_MARK = "ruleMark";
        public static final String RULE_HOVER_MARK = "ruleHoverMark";

        private KEY_MARK_TYPE() {
        }
    }

    /** 域类型 */
    public static final class FIELD_MARK_TYPE {
        /**
         * Field type names, kept in upper case, unlike the node and mark names.
         */
        public static final String PAGEREF = "PAGEREF";
        public static final String DYNAMIC_PAGEREF = "DYNAMIC_PAGEREF";
        public static final String SUB_DOCUMENT_AREA_PAGEREF = "SUB_DOCUMENT_AREA_PAGEREF";

        private FIELD_MARK_TYPE() {
        }
    }

    /**
     * 默认的规则描述信息
     *
     * @return 默认的规则描述信息
     */
    public static JSONObject defaultRuleInfo() {
        // Builds a new object on each call, so callers can add keys such as styleRuleIds without
        // affecting other results. It uses the plain fastjson constructor, not the ordered one, so
        // key order is not kept. Its keys are the seven in DEFAULT_RULEINFO_KEYS: four style flags
        // set to false, ruleColor and ruleBackground set to null, and ruleHidden set to false.
        JSONObject info = new JSONObject();
        info.put("bold", false);
        info.put("italic", false);
        info.put("underline", false);
        info.put("deleteline", false);
        info.put("ruleColor", null);
        info.put("ruleBackground", null);
        info.put("ruleHidden", false);
        return info;
    }

    /** 默认规则描述信息的属性名称列表 */
    public static final String[] DEFAULT_RULEINFO_KEYS = new String[]{
            "bold", "italic", "underline", "deleteline",
            "ruleColor", "ruleBackground", "ruleHidden"
    };

    /** 标识表格单元格应用 */
    public static final String RULE_APPLY_TO_CELL = "cell";

    /** 表格单元格最小宽度（px） */
    public static final int TABLE_CELL_MIN_WIDTH = 10;

    /** 表格单元格最小高度（px） */
    public static final int TABLE_CELL_MIN_HEIGHT = 24;

}
