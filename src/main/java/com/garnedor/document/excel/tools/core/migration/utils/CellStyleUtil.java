/*
 * Builds cell style objects for the converted workbook from LuckySheet cell data and keeps a
 * shared style table free of duplicates. convertStyleDataVo reads a CellDataValue and an optional
 * MiddleCellBorder and fills a new IStyleDataVo, translating flags, colors, alignments, rotation
 * and number format through private helpers. getCellS then looks that style up in a caller-owned
 * key-to-style map using StyleEqualsUtil's hash and equality checks. It returns the key of an
 * equal style already in the map, or else stores a deep copy under a new random key.
 */
package com.garnedor.document.excel.tools.core.migration.utils;

import com.garnedor.document.eln.back.util.RandomStringUtil;
import com.garnedor.document.excel.tools.core.common.utils.excel.constant.ExcelExportConstant;
import com.garnedor.document.excel.tools.core.common.utils.excel.model.cell.CellDataValue;
import com.garnedor.document.excel.tools.core.common.vo.BorderDataVo;
import com.garnedor.document.excel.tools.core.common.vo.BorderStyleDataVo;
import com.garnedor.document.eln.back.vo.univer.IStyleDataVo;
import com.garnedor.document.excel.tools.core.migration.model.MiddleCellBorder;
import com.garnedor.hussar.platform.core.utils.HussarUtils;

import java.util.HashMap;
import java.util.Map;

public class CellStyleUtil {

    /**
     * 获取单元格style
     * @param styles styles对象
     * @param cellStyle 单元格样式
     */
    public static String getCellS(Map<String, IStyleDataVo> styles, IStyleDataVo cellStyle) {
        // 1. 首先计算目标样式的哈希码
        int targetHashCode = StyleEqualsUtil.calculateStyleHashCode(cellStyle);

        // 2. 遍历样式列表查找相等的样式
        for (Map.Entry<String, IStyleDataVo> entry : styles.entrySet()) {
            // The scan is linear, and it recomputes each stored style's hash on every call, so the
            // cost grows with the size of the style table.
            IStyleDataVo existingStyle = entry.getValue();

            // 首先比较哈希码，哈希码相等不代表样式相等
            int existingHashCode = StyleEqualsUtil.calculateStyleHashCode(existingStyle);
            // Comparing hashes first skips the full field-by-field comparison for most
            // non-matching styles; isStyleEqual still decides the match.
            if (existingHashCode == targetHashCode) {
                // 哈希码相等后再进行详细比较
                if (StyleEqualsUtil.isStyleEqual(existingStyle, cellStyle)) {
                    return entry.getKey();
                }
            }
        }

        // 生成八位随机字符串
        String newStyleKey = RandomStringUtil.generateAlphanumeric(8);

        // Storing a copy keeps the table entry unaffected if the caller later changes cellStyle.
        // IStyleDataVo must be Serializable for this call to compile. If cloning fails,
        // DeepCloneUtil returns null, and that null is what gets stored.
        IStyleDataVo styleCopy = DeepCloneUtil.deepClone(cellStyle);
        styles.put(newStyleKey, styleCopy);
        return newStyleKey;
    }


    /**
     * 赋值单元格的样式
     * @param cellDataValue 单元格数据
     * @param middleCellBorder 边框数据
     * */
    public static IStyleDataVo convertStyleDataVo(CellDataValue cellDataValue, MiddleCellBorder middleCellBorder) {
        // A fresh object on each call, so fields that are not copied below stay unset.
        IStyleDataVo styleDataVo = new IStyleDataVo();
        if (cellDataValue.getFf() != null) {
            // The numeric font index is turned into a font name through
            // ExcelExportConstant.ff_IntegerToName.
            styleDataVo.setFf(ExcelExportConstant.ff_IntegerToName.get(cellDataValue.getFf()));
        } else {
            // With no font index, index 10 is used as the default.
            styleDataVo.setFf(ExcelExportConstant.ff_IntegerToName.get(10));
        }
        styleDataVo.setFs(cellDataValue.getFs());
        Integer it = cellDataValue.getIt();
        // Only the value 1 is copied; any other value leaves it unset on the result.
        if (HussarUtils.isNotEmpty(it) && it == 1) {
            styleDataVo.setIt(it);
        }

        Integer bl = cellDataValue.getBl();
        if (HussarUtils.isNotEmpty(bl) && bl == 1) {
            styleDataVo.setBl(bl);
        }

        int un = cellDataValue.getUn();
        if (HussarUtils.isNotEmpty(un) && un == 1) {
            // An un flag of 1 becomes a full decoration map in ul, not a plain number.
            styleDataVo.setUl(createTextDecorationStyle());
        }

        Integer cl = cellDataValue.getCl();
        if (HussarUtils.isNotEmpty(cl) && cl == 1) {
            // A cl flag of 1 becomes an st decoration map built the same way as ul.
            styleDataVo.setSt(createTextDecorationStyle());
        }

        String bg = cellDataValue.getBg();
        if (HussarUtils.isNotEmpty(bg)) {
            Map<String, String> colorMap = new HashMap<>();
            // The color string is wrapped as {"rgb": bg}, the shape StyleEqualsUtil compares with
            // equalsMap.
            colorMap.put("rgb", bg);
            styleDataVo.setBg(colorMap);
        }

        // Without border data, bd is left unset.
        if (HussarUtils.isNotEmpty(middleCellBorder)) {
            BorderStyleDataVo borderStyleDataVo = new BorderStyleDataVo();
            covertBd(middleCellBorder, borderStyleDataVo);
            styleDataVo.setBd(borderStyleDataVo);
        }
        String fc = cellDataValue.getFc();
        if (HussarUtils.isNotEmpty(fc)) {
            Map<String, String> colorMap = new HashMap<>();
            colorMap.put("rgb", fc);
            // The font color fc ends up in the style's cl field, which is not the same as the cl
            // flag read above.
            styleDataVo.setCl(colorMap);
        }

        int rt = cellDataValue.getRt();
        int tr = cellDataValue.getTr();
        // convertTr decides whether tr is set, using rt and tr together.
        convertTr(rt, tr, styleDataVo);

        String ht = cellDataValue.getHt();
        if (HussarUtils.isNotEmpty(ht)) {
            // convertHt, convertVt and convertTb accept only "0", "1" and "2"; any other non-empty
            // value throws NullPointerException inside the helper.
            styleDataVo.setHt(convertHt(ht));
        }
        String vt = cellDataValue.getVt();
        if (HussarUtils.isNotEmpty(vt)) {
            styleDataVo.setVt(convertVt(vt));
        }
        String tb = cellDataValue.getTb();
        if (HussarUtils.isNotEmpty(tb)) {
            styleDataVo.setTb(convertTb(tb));
        }
        // The cell type's fa string is stored as {"pattern": fa} in n; without ct or fa, n stays
        // unset.
        if (HussarUtils.isNotEmpty(cellDataValue.getCt()) && HussarUtils.isNotEmpty(cellDataValue.getCt().getFa())) {
            Map<String, String> n = new HashMap<>();
            n.put("pattern", cellDataValue.getCt().getFa());
            styleDataVo.setN(n);
        }
        return styleDataVo;
    }

    /**
     * 赋值边框信息
     * @param middleCellBorder 边框信息
     * @param borderStyleDataVo 边框样式
     */
    private static void covertBd(MiddleCellBorder middleCellBorder, BorderStyleDataVo borderStyleDataVo) {
        // A side is copied only when it exists and has a non-empty color. For example, a left side
        // with a style but no color is dropped entirely.
        if (HussarUtils.isNotEmpty(middleCellBorder.getL()) && HussarUtils.isNotEmpty(middleCellBorder.getL().getColor())) {
            BorderDataVo l = new BorderDataVo();
            l.setS(middleCellBorder.getL().getStyle());
            Map<String, String> lCl = new HashMap<>();
            lCl.put("rgb", middleCellBorder.getL().getColor());
            l.setCl(lCl);
            borderStyleDataVo.setL(l);
        }
        if (HussarUtils.isNotEmpty(middleCellBorder.getR()) && HussarUtils.isNotEmpty(middleCellBorder.getR().getColor())) {
            BorderDataVo r = new BorderDataVo();
            r.setS(middleCellBorder.getR().getStyle());
            Map<String, String> rCl = new HashMap<>();
            rCl.put("rgb", middleCellBorder.getR().getColor());
            r.setCl(rCl);
            borderStyleDataVo.setR(r);
        }
        if (HussarUtils.isNotEmpty(middleCellBorder.getT()) && HussarUtils.isNotEmpty(middleCellBorder.getT().getColor())) {
            BorderDataVo t = new BorderDataVo();
            t.setS(middleCellBorder.getT().getStyle());
            Map<String, String> tCl = new HashMap<>();
            tCl.put("rgb", middleCellBorder.getT().getColor());
            t.setCl(tCl);
            borderStyleDataVo.setT(t);
        }
        if (HussarUtils.isNotEmpty(middleCellBorder.getB()) && HussarUtils.isNotEmpty(middleCellBorder.getB().getColor())) {
            BorderDataVo b = new BorderDataVo();
            b.setS(middleCellBorder.getB().getStyle());
            Map<String, String> bCl = new HashMap<>();
            bCl.put("rgb", middleCellBorder.getB().getColor());
            b.setCl(bCl);
            borderStyleDataVo.setB(b);
        }
    }

    /**
     * 转换tr对象
     * @param rt rt
     * @param tr tr
     * @param styleDataVo 样式对象
     */
    private static void convertTr(int rt, int tr, IStyleDataVo styleDataVo) {
        // One map instance serves both steps, so tr can overwrite the "v" written for rt. For
        // example, rt=45 and tr=1 give {a:45, v:1}. The casts to short truncate values outside the
        // short range.
        Map<String, Short> trMap = new HashMap<>();
        if (HussarUtils.isNotEmpty(rt)) {
            trMap.put("a", (short) rt);
            // v默认为0
            trMap.put("v", (short) 0);
            styleDataVo.setTr(trMap);
        }
        if (HussarUtils.isNotEmpty(tr)) {
            trMap.put("v", (short) tr);
            styleDataVo.setTr(trMap);
        }
    }

    /**
     * 转换tb
     * @param t luckysheet格式
     * @return univer风格
     */
    private static int convertTb(String t) {
        // The lookup table is rebuilt on each call. A key missing from it makes get return null,
        // and unboxing that null to int throws NullPointerException.
        Map<String, Integer> tbMap = new HashMap<>();
        tbMap.put("0", 2);
        tbMap.put("1", 1);
        tbMap.put("2", 3);
        return tbMap.get(t);
    }

    /**
     * 转换vt
     * @param t luckysheet格式 vt:垂直对齐, 0:middle、1:top、2:bottom
     * @return univer风格  垂直对齐(1-上, 2-中, 3-下)
     */
    private static int convertVt(String t) {
        // Uses the same table as convertTb; for example, "0" (middle) maps to 2.
        Map<String, Integer> vtMap = new HashMap<>();
        vtMap.put("0", 2);
        vtMap.put("1", 1);
        vtMap.put("2", 3);
        return vtMap.get(t);
    }

    /**
     * 转换ht
     * @param t luckysheet格式 ht:水平对齐, 0:center、1:left、2:right
     * @return 转换好的univer的值     水平对齐方式(1-左, 2-中, 3-右)
     */
    private static int convertHt(String t) {
        // The same three-entry table again; for example, "2" (right) maps to 3.
        Map<String, Integer> htMap = new HashMap<>();
        htMap.put("0", 2);
        htMap.put("1", 1);
        htMap.put("2", 3);
        return htMap.get(t);
    }

    /**
     * 创建ul/st对象
     * @return ul/st
     */
    public static Map<String, Object> createTextDecorationStyle() {
        // A new map is built on every call, so no two styles share a decoration instance and a
        // change to one cannot leak into another.
        Map<String, Object> decorationMap = new HashMap<>();

        // 设置样式
        decorationMap.put("s", 1);
        // 设置状态
        decorationMap.put("c", 1);

        // 设置cl对象
        Map<String, Object> colorMap = new HashMap<>();
        colorMap.put("rgb", "#000000"); // 设置颜色值
        decorationMap.put("cl", colorMap);

        // 设置t对象
        decorationMap.put("t", 0);

        // The result is always the same four entries: s=1, c=1, cl with rgb black, and t=0.
        return decorationMap;
    }
}
