/*
 * Rebuilds a sheet's data validations on another sheet through the target's DataValidationHelper.
 * Each source constraint is recreated according to its type and bound to the same cell range list.
 * The validation also gets the source's error style, empty-cell, error-box and prompt-box flags
 * and its error text, and is then added to the target sheet. Validations of the any-value type are
 * dropped.
 */
package com.garnedor.document.excel.tools.core.common.utils.excel.exporter.processor;

import java.util.List;
import java.util.Objects;

import org.apache.poi.ss.usermodel.DataValidation;
import org.apache.poi.ss.usermodel.DataValidationConstraint;
import org.apache.poi.ss.usermodel.DataValidationHelper;
import org.apache.poi.ss.util.CellRangeAddressList;
import org.apache.poi.xssf.usermodel.XSSFDataValidation;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.springframework.util.CollectionUtils;

public class CopyDataValidationsProcessor {
	public static void copyDataValidations(XSSFSheet sourceSheet, XSSFSheet targetSheet) {
		DataValidationHelper sourceHelper = sourceSheet.getDataValidationHelper();
		if(Objects.isNull(sourceHelper)){
			return;
		}

		List<XSSFDataValidation> sourceValidations = sourceSheet.getDataValidations();
		// A null or empty list ends here, so the target helper is fetched only when there is
		// something to copy.
		if(CollectionUtils.isEmpty(sourceValidations)){
			return;
		}

		DataValidationHelper targetHelper = targetSheet.getDataValidationHelper();

		for (DataValidation sourceValidation : sourceValidations) {
			DataValidationConstraint sourceConstraint = sourceValidation.getValidationConstraint();
			CellRangeAddressList addressList = sourceValidation.getRegions();

			DataValidationConstraint targetConstraint = null;
			DataValidation targetValidation = null;

			// 简化处理：直接复制公式和设置
			switch (sourceConstraint.getValidationType()){
				case DataValidationConstraint.ValidationType.DATE:
					// Date constraints are rebuilt with the fixed yyyy-MM-dd format string
					// whatever the source used; the operator and both formulas carry over.
					targetConstraint = targetHelper.createDateConstraint(sourceConstraint.getOperator(),
							sourceConstraint.getFormula1(), sourceConstraint.getFormula2(), "yyyy-MM-dd");
					break;
				case DataValidationConstraint.ValidationType.INTEGER:
				case DataValidationConstraint.ValidationType.DECIMAL:
					// Integer and decimal share this branch; passing the source type keeps them
					// distinct.
					targetConstraint = targetHelper.createNumericConstraint(sourceConstraint.getValidationType(), sourceConstraint.getOperator(), sourceConstraint.getFormula1(), sourceConstraint.getFormula2());
					break;
				case DataValidationConstraint.ValidationType.FORMULA:
					targetConstraint = targetHelper.createCustomConstraint(sourceConstraint.getFormula1());
					break;
				case DataValidationConstraint.ValidationType.LIST:
					String listFormula = sourceConstraint.getFormula1();
					// The list is rebuilt from formula1 as a formula list, so a reference such as
					// $A$1:$A$5 is carried over as the source gives it.
					targetConstraint = targetHelper.createFormulaListConstraint(listFormula);
					break;
				case DataValidationConstraint.ValidationType.TEXT_LENGTH:
					targetConstraint = targetHelper.createTextLengthConstraint(sourceConstraint.getOperator(), sourceConstraint.getFormula1(), sourceConstraint.getFormula2());
					break;
				case DataValidationConstraint.ValidationType.TIME:
					targetConstraint = targetHelper.createTimeConstraint(sourceConstraint.getOperator(), sourceConstraint.getFormula1(), sourceConstraint.getFormula2());
					break;
				// Any-value validations constrain nothing and are not copied.
				case DataValidationConstraint.ValidationType.ANY:
					continue;
				// Every other type becomes an explicit list built from the source's explicit
				// values.
				default:
					// 默认处理，可根据需要扩展
					targetConstraint = targetHelper.createExplicitListConstraint(sourceConstraint.getExplicitListValues());
			}

			// 创建目标数据验证
			targetValidation = targetHelper.createValidation(targetConstraint, addressList);

			// 复制其他属性
			targetValidation.setErrorStyle(sourceValidation.getErrorStyle());
			// Error style, empty-cell permission and both box flags carry over one to one; prompt
			// title and prompt text are not set.
			targetValidation.setEmptyCellAllowed(sourceValidation.getEmptyCellAllowed());
			targetValidation.setShowErrorBox(sourceValidation.getShowErrorBox());
			targetValidation.setShowPromptBox(sourceValidation.getShowPromptBox());
			if (sourceValidation.getErrorBoxText() != null) {
				// The error box title is always this fixed text; only the message body comes from
				// the source, and only when it is not null.
				targetValidation.createErrorBox("提示:", sourceValidation.getErrorBoxText());
			}
			// 添加到目标Sheet
			targetSheet.addValidationData(targetValidation);
		}
	}
}
