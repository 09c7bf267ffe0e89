/*
 * Fills report bodies from the data held in DealReport's static fields. dealReportMainContent
 * walks the top-level content array from last to first and expands table, repeatarea and
 * combineArea nodes. reportProcessNode handles one nested node, fills data-bound paragraphs and
 * databind text, and hands its children to ReportNodeProcessors.reportRecursionContent. Rules
 * attached to nodes and ruleMark marks are evaluated through RuleEvaluator, which sets
 * ruleHiddenNode, needClone or removal. Both methods read and write shared static state on
 * DealReport, including jsonContent, curPageOption, curElnNodeMap, partBindTableNames,
 * incrementalReplace and the currTable* fields, so each call sees what earlier calls left behind.
 */
package com.garnedor.document.word.utils.dealReport;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>报表正文遍历器：报表专用路径（主程序 {@link #dealReportMainContent} 与单节点 {@link #reportProcessNode}）。</p>
 *
 * <p>该类对象不可实例化。包级 final 实用类：仅以 {@link #reportProcessNode} 与
 * {@link #dealReportMainContent} 两个静态方法为入口。</p>
 */
final class ReportNodeTraverser {
	private static final Logger LOGGER = LoggerFactory.getLogger(ReportNodeTraverser.class);

	private ReportNodeTraverser() {
	}

	/**
	 * <p>报表专用路径：处理报表正文节点（含递归）。</p>
	 *
	 * <p>规则 DSL 求值统一委托 {@link RuleEvaluator}（不注入 Statistics，不传 docCtx）。</p>
	 *
	 * @param subNode    当前节点
	 * @param index      节点下标
	 * @param parentArr  父级内容数组
	 * @param parentNode 父级节点（可能为 null）
	 * @return 处理后的节点。{@code null}=整段删除（主程序需 {@code splice}）；与入参同引用=已原地修改
	 */
	static JSONObject reportProcessNode(JSONObject subNode, int index, JSONArray parentArr, JSONObject parentNode) {
		// attrsOf can give null for a node without attrs, so attrs accesses below are guarded,
		// except where an earlier check already proves attrs exists.
		JSONObject attrs = ReportJsonUtils.attrsOf(subNode);
		String subType = subNode.getString("type");
		// 子文档区先跳过，其他节点再进行隐藏判断
		if ("subDocumentArea".equals(subType)) {
			// A sub-document area is made editable and returned at once. None of the hiding,
			// replacement, rule evaluation or child recursion below runs for it, so everything
			// inside it is left as it is.
			if (attrs != null && !Boolean.TRUE.equals(attrs.getBoolean("contenteditable"))) {
				attrs.put("contenteditable", true);
			}
			return subNode;
		} else if (WordEditorConstants.PARAGRAPH_LIKE_NODE_TYPES.contains(subType)) {
			if (attrs != null && Boolean.TRUE.equals(attrs.getBoolean("ruleHiddenNode"))) {
				// Clears a rule-hidden flag left by an earlier evaluation. For types in
				// RULE_EXTENSION_NODE_TYPES, the rule step near the end of the method writes it
				// again.
				attrs.put("ruleHiddenNode", false);
			}
			String replaceAgainDataSet = attrs == null ? null : attrs.getString("replaceAgainDataSet");
			String elnTableDataSet = attrs == null ? null : attrs.getString("elnTableDataSet");
			// replaceAgainDataSet wins over elnTableDataSet when both are non-empty, and the
			// chosen name is the key into DealReport.jsonContent. For example, replaceAgainDataSet
			// "" and elnTableDataSet "t1" select "t1".
			if ((replaceAgainDataSet != null && !replaceAgainDataSet.isEmpty()) || (elnTableDataSet != null && !elnTableDataSet.isEmpty())) {
				//有replaceAgainDataSet字段，都要进行二次替换
				String dataSet = (replaceAgainDataSet != null && !replaceAgainDataSet.isEmpty()) ? replaceAgainDataSet : elnTableDataSet;
				Object replaceTextObj = DealReport.jsonContent == null ? null : DealReport.jsonContent.get(dataSet);
				// Data counts as present when it is non-null and is not an empty object or an
				// empty string. An empty JSONArray still counts as present here, unlike the
				// matching check for tables in dealReportMainContent.
				boolean hasReplaceText = replaceTextObj != null
						&& !(replaceTextObj instanceof JSONObject && ((JSONObject) replaceTextObj).isEmpty())
						&& !(replaceTextObj instanceof String && ((String) replaceTextObj).isEmpty());
				if (hasReplaceText) {
					//是段落克隆出来的，需要清洁掉标签
					if (attrs != null && Boolean.TRUE.equals(attrs.getBoolean("isRepeatClone"))) {
						// A repeat clone whose dataset now has data is dropped. Returning null
						// tells the caller to splice this node out of parentArr.
						return null; // remove
					} else {
						if (attrs != null && Boolean.TRUE.equals(attrs.getBoolean("hiddenNode"))) {
							attrs.put("hiddenNode", false);
						}
						// Only a JSONObject value carries a type. Arrays and plain values skip
						// this branch and go to the eln array check or to hiding.
						String replaceType = replaceTextObj instanceof JSONObject ? ((JSONObject) replaceTextObj).getString("type") : null;
						if (replaceType != null) {
							if ("word".equals(replaceType)) {
								JSONObject pageOption = DealReport.getPageOption();
								double width = pageOption.getDoubleValue("width");
								double left = pageOption.getDoubleValue("left");
								double right = pageOption.getDoubleValue("right");
								// Section width is page width minus both margins in the page
								// option's own units, for example 21 - 2.5 - 2.5 = 16. The eln
								// array branch below converts each value with cm2px first.
								double sectionWidth = width - right - left;
								Object value = ((JSONObject) replaceTextObj).get("value");
								JSONArray wordNodes;
								// The word payload may arrive already parsed or as a JSON string.
								// Any other value leaves wordNodes null, and handleWordNodesJSON
								// receives that null.
								if (value instanceof JSONArray) {
									wordNodes = (JSONArray) value;
								} else if (value instanceof String) {
									wordNodes = ReportJsonUtils.parseOrderedArray((String) value);
								} else {
									wordNodes = null;
								}
								// wordNodes is deep-cloned first, so the nodes built from it are
								// separate from the array stored in jsonContent.
								JSONArray insertNodes = WordNodesJsonProcessor.handleWordNodesJSON(ReportJsonUtils.deepClone(wordNodes), sectionWidth, dataSet);
								if (insertNodes != null && !insertNodes.isEmpty()) {
									WordNodesJsonProcessor.handleReplaceNodes(insertNodes, dataSet, false);
									if (attrs != null) {
										// The generated nodes are not put into the tree here. They
										// are stored in curElnNodeMap under this paragraph's id,
										// and the paragraph itself stays in parentArr.
										DealReport.curElnNodeMap.put(attrs.getString("id"), insertNodes);
									}
								} else {
									// Empty output hides the paragraph instead of deleting it, so
									// the node keeps its place in the tree.
									ReportNodeBuilder.dealHiddenNode(subNode);
								}
							} else if ("richTxtStepper:richTxt".equals(replaceType)) {
								JSONObject pageOption = DealReport.getPageOption();
								Object richTxtStyle = attrs == null ? null : attrs.get("richTxtStyle");
								String html = String.valueOf(((JSONObject) replaceTextObj).get("value"));
								JSONArray richContent = WordEditorSupport.createCustomHtmlNode(html, richTxtStyle, subNode, pageOption);
								if (richContent != null && !richContent.isEmpty()) {
									WordNodesJsonProcessor.handleReplaceNodes(richContent, dataSet, false);
									// Each generated node inherits the paragraph's richTxtStyle.
									// Any table among them is swapped in place, at the same index
									// k, for the result of dealTableExport sized to the content
									// width.
									for (int k = 0; k < richContent.size(); k++) {
										JSONObject item = richContent.getJSONObject(k);
										if (item == null) continue;
										JSONObject itemAttrs = ReportJsonUtils.attrsOf(item);
										if (richTxtStyle != null && itemAttrs != null) {
											itemAttrs.put("richTxtStyle", richTxtStyle);
										}
										if ("table".equals(item.getString("type"))) {
											// Content width leaves out both margins and, when the
											// gutter is on the left, the gutter too. For example,
											// width 21, left 2, right 2 and a left gutter of 1
											// give 16.
											double blankAreaWidth = pageOption.getDoubleValue("left") + pageOption.getDoubleValue("right");
											if ("left".equals(pageOption.getString("gutterPlace"))) {
												blankAreaWidth += pageOption.getDoubleValue("gutterWidth");
											}
											double containerWidth = pageOption.getDoubleValue("width") - blankAreaWidth;
											richContent.set(k, TableStyleExporter.dealTableExport(item, new JSONObject(true), containerWidth));
										}
									}
									if (attrs != null) {
										DealReport.curElnNodeMap.put(attrs.getString("id"), richContent);
									}
								} else {
									ReportNodeBuilder.dealHiddenNode(subNode);
								}
							} else {
								// An unknown payload type is logged together with the whole
								// payload, and the paragraph is hidden.
								LOGGER.error("{}: type: {} 不存在", replaceTextObj, replaceType);
								ReportNodeBuilder.dealHiddenNode(subNode);
							}
						} else if (replaceTextObj instanceof JSONArray && dataSet.contains("eln_")) {
							JSONObject pageOption = DealReport.getPageOption();
							// Width and margins are each converted with cm2px before subtracting,
							// so sectionWidth here is in pixels and not in page units.
							double sectionWidth = PixelCalculator.cm2px(pageOption.getDoubleValue("width"))
									- PixelCalculator.cm2px(pageOption.getDoubleValue("right"))
									- PixelCalculator.cm2px(pageOption.getDoubleValue("left"));
							JSONArray elnNodes = TableDataReplacer.dealTableReplaceAgain(subNode, (JSONArray) replaceTextObj, sectionWidth);
							// 空/null → 占位隐藏（保持节点骨架）
							if (elnNodes != null && !elnNodes.isEmpty()) {
								WordNodesJsonProcessor.handleReplaceNodes(elnNodes, dataSet, false);
								if (attrs != null) {
									DealReport.curElnNodeMap.put(attrs.getString("id"), elnNodes);
								}
							} else {
								ReportNodeBuilder.dealHiddenNode(subNode);
							}
						} else {
							ReportNodeBuilder.dealHiddenNode(subNode);
						}
					}
				} else if (replaceTextObj != null) {
					if (attrs != null && Boolean.TRUE.equals(attrs.getBoolean("isRepeatClone"))) {
						return null; // remove
					} else {
						ReportNodeBuilder.dealHiddenNode(subNode);
					}
				}
			} else if (attrs != null && Boolean.TRUE.equals(attrs.getBoolean("isRepeatClone"))) {
				if (Boolean.TRUE.equals(attrs.getBoolean("isCurrentReplace"))) {
					// 有 isCurrentReplace 时保留但清除标记
					attrs.put("isCurrentReplace", false);
				} else {
					return null; // remove
				}
			}
		}
		// A databind is filled only when its first child has non-empty text and bindData marks
		// isBindData with a truthy dataset. Otherwise it passes unchanged to the image, recursion
		// and text steps below.
		if ("databind".equals(subType)) {
			JSONObject bindData = attrs == null ? null : attrs.getJSONObject("bindData");
			JSONArray dbContent = subNode.getJSONArray("content");
			Object firstText = (dbContent != null && !dbContent.isEmpty() && dbContent.get(0) instanceof JSONObject)
					? dbContent.getJSONObject(0).get("text") : null;
			if (firstText != null && !String.valueOf(firstText).isEmpty()) {
				if (bindData != null && Boolean.TRUE.equals(bindData.getBoolean("isBindData")) && ReportJsonUtils.isTruthy(bindData.get("dataset"))) {
					String dataset = bindData.getString("dataset");
					Object replaceTextObj = DealReport.jsonContent == null ? null : DealReport.jsonContent.get(dataset);
					Object replaceText = WordNodesJsonProcessor.transformStr(replaceTextObj, dataset);
					// attrs is non-null here because bindData was read from it. A repeat clone is
					// deleted as soon as its dataset has any value, before its id or text is
					// touched.
					if (Boolean.TRUE.equals(attrs.getBoolean("isRepeatClone")) && replaceTextObj != null) {
						return null;
					}
					// isSimpleReplaceText stays true for plain values and for branches that only
					// compute replaceText. Branches that build their own nodes set it false, so
					// the first text child is not overwritten later.
					boolean isSimpleReplaceText = true;
					// Each processed databind gets a fresh id and its rich-text attributes reset.
					// The richTxt branch sets them again.
					attrs.put("id", WordEditorSupport.getUUid());
					attrs.put("isRichText", false);
					attrs.put("richContent", new JSONArray());

					String replaceType = replaceTextObj instanceof JSONObject ? ((JSONObject) replaceTextObj).getString("type") : null;

					// 处理 word 格式
					if (replaceTextObj instanceof JSONObject && "word".equals(replaceType)) {
						isSimpleReplaceText = false;
						JSONObject pageOption = DealReport.getPageOption();
						double width = pageOption.getDoubleValue("width");
						double right = pageOption.getDoubleValue("right");
						double left = pageOption.getDoubleValue("left");
						double sectionWidth = width - right - left;
						Object value = ((JSONObject) replaceTextObj).get("value");
						JSONArray wordNodes;
						if (value instanceof JSONArray) {
							wordNodes = (JSONArray) value;
						} else if (value instanceof String) {
							wordNodes = ReportJsonUtils.parseOrderedArray((String) value);
						} else {
							wordNodes = null;
						}
						JSONArray insertNodes = WordNodesJsonProcessor.handleWordNodesJSON(ReportJsonUtils.deepClone(wordNodes), sectionWidth, dataset);
						if (insertNodes != null && !insertNodes.isEmpty()) {
							// The first generated node decides where the output goes. Text nodes
							// become this databind's content. An image replaces this node in
							// parentArr. Any other node is stored in curElnNodeMap under the
							// current paragraph's id.
							JSONObject firstNode = insertNodes.getJSONObject(0);
							if ("text".equals(firstNode.getString("type"))) {
								JSONArray newContent = new JSONArray();
								newContent.addAll(insertNodes);
								subNode.put("content", newContent);
								return subNode;
							} else if ("image".equals(firstNode.getString("type"))) {
								// 首个节点是图片：用插入节点替换父级数组中的当前节点
								JSONObject pNodeAttrs = ReportJsonUtils.attrsOf(parentNode);
								// The flag passed in tells handleReplaceNodes whether the parent
								// is itself a repeat clone. The same pattern is used at each
								// handleReplaceNodes call below.
								WordNodesJsonProcessor.handleReplaceNodes(insertNodes, dataset,
										pNodeAttrs != null && Boolean.TRUE.equals(pNodeAttrs.getBoolean("isRepeatClone")));
								ReportJsonUtils.replaceWithNodes(parentArr, index, insertNodes);
								// Returning firstNode, which differs from subNode, signals that
								// parentArr was rewritten at index with all of insertNodes.
								return firstNode;
							} else {
								JSONObject pNodeAttrs = ReportJsonUtils.attrsOf(parentNode);
								WordNodesJsonProcessor.handleReplaceNodes(insertNodes, dataset,
										pNodeAttrs != null && Boolean.TRUE.equals(pNodeAttrs.getBoolean("isRepeatClone")));
								// The map key comes from DealReport.curParagraph rather than
								// parentNode. When that paragraph has no attrs, nothing is stored.
								JSONObject curAttrs = ReportJsonUtils.attrsOf(DealReport.curParagraph);
								if (curAttrs != null) {
									DealReport.curElnNodeMap.put(curAttrs.getString("id"), insertNodes);
								}
							}
						}
						// 报表 word 空数据：独立占位 " "
						if (insertNodes == null || insertNodes.isEmpty()) {
							// With no generated nodes, the first text becomes a single space.
							// Because isSimpleReplaceText is already false, this placeholder is
							// kept.
							if (dbContent != null && !dbContent.isEmpty() && dbContent.get(0) instanceof JSONObject) {
								dbContent.getJSONObject(0).put("text", " ");
							}
						}
					}
					// 处理 richTxt 格式
					else if (replaceTextObj instanceof JSONObject && "richTxtStepper:richTxt".equals(replaceType)) {
						String elnRichText = String.valueOf(((JSONObject) replaceTextObj).get("value"));
						// A rich-text value must be a string. An object or array logs a warning
						// and returns null, which removes the node.
						if (((JSONObject) replaceTextObj).get("value") instanceof JSONObject || ((JSONObject) replaceTextObj).get("value") instanceof JSONArray) {
							LOGGER.warn("{}：[主表字段]:[富文本动态数据格式不对，应该是字符串]", dataset);
							return null;
						}
						// The databind shows a single space, while the parsed rich content is kept
						// in attrs.richContent with isRichText true.
						replaceText = " ";
						JSONObject pNodeAttrs = ReportJsonUtils.attrsOf(parentNode);
						JSONArray richContent = ReportNodeBuilder.handleRichTxt(elnRichText, subNode, parentNode, DealReport.curPageOption, dataset,
								pNodeAttrs != null && Boolean.TRUE.equals(pNodeAttrs.getBoolean("isRepeatClone")));
						attrs.put("isRichText", true);
						attrs.put("richContent", richContent);
					} else if (dataset.contains("eln_")) {
						if (replaceTextObj instanceof JSONObject || replaceTextObj instanceof JSONArray) {
							if (replaceTextObj instanceof JSONObject && ((JSONObject) replaceTextObj).getString("type") != null) {
								JSONObject rtObj = (JSONObject) replaceTextObj;
								String rtType = rtObj.getString("type");
								// Form field types are turned into display text by
								// NodeFieldLookup, and that text is then written by the
								// simple-text step below.
								if ("input".equals(rtType) || "radio".equals(rtType) || "checkbox".equals(rtType) || "timepicker".equals(rtType)) {
									replaceText = NodeFieldLookup.handleElnInputTypeData(dataset, rtObj);
								} else if ("image".equals(rtType) || "chart".equals(rtType)) {
									// Image and chart values are checked in stages. A falsy value
									// returns null. A single object is wrapped in a one-element
									// array, which is also written back into rtObj. A value that
									// is still not an array returns null.
									Object value = rtObj.get("value");
									if (!ReportJsonUtils.isTruthy(value)) {
										LOGGER.warn("{}: [主表字段]:[动态数据为空]", dataset);
										return null;
									}
									if (value instanceof JSONObject) {
										JSONArray arr = new JSONArray();
										arr.add(value);
										rtObj.put("value", arr);
										value = arr;
									}
									if (!(value instanceof JSONArray)) {
										LOGGER.warn("{}: [主表字段]:[图片动态数据不是数组]", dataset);
										return null;
									}
									JSONArray valArr = (JSONArray) value;
									// 若数组中全是空对象：直接 return
									{
										// An empty array stays all-empty and returns null. A null
										// element ends this check as not empty, and the next loop
										// then rejects it as a non-object.
										boolean isAllEmpty = true;
										for (Object element : valArr) {
											if (element == null || !(element instanceof JSONObject) || !((JSONObject) element).isEmpty()) {
												isAllEmpty = false;
												break;
											}
										}
										if (isAllEmpty) {
											LOGGER.warn("{}: [主表字段]:[图片动态数据数组中都是空对象]", dataset);
											return null;
										}
									}
									// 任何一个item不是对象那就return
									{
										boolean hasNonObject = false;
										for (Object element : valArr) {
											if (!(element instanceof JSONObject)) {
												hasNonObject = true;
												break;
											}
										}
										if (hasNonObject) {
											LOGGER.warn("{}: [主表字段]:[图片动态数据数组中有非对象的元素]", dataset);
											return null;
										}
									}
									// 若其中某个item是空的那过滤item
									{
										// Empty objects are filtered out and the filtered array is
										// written back into rtObj. For example, [{src:a},{}]
										// passes both checks above and becomes [{src:a}].
										boolean isSomeEmpty = false;
										for (Object element : valArr) {
											if (element instanceof JSONObject && ((JSONObject) element).isEmpty()) {
												isSomeEmpty = true;
												break;
											}
										}
										if (isSomeEmpty) {
											LOGGER.warn("{}: [主表字段]:[图片动态数据数组中有空对象，进行过滤]", dataset);
											JSONArray filtered = new JSONArray();
											for (Object element : valArr) {
												if (element instanceof JSONObject && !((JSONObject) element).isEmpty()) {
													filtered.add(element);
												}
											}
											rtObj.put("value", filtered);
											valArr = filtered;
										}
									}
									isSimpleReplaceText = false;
									// The image nodes replace this databind in parentArr, and the
									// first of them is returned in place of subNode.
									JSONArray singleImageNodes = WordEditorSupport.handleElnSingleImage(valArr);
									JSONObject pNodeAttrs = ReportJsonUtils.attrsOf(parentNode);
									WordNodesJsonProcessor.handleReplaceNodes(singleImageNodes, dataset,
											pNodeAttrs != null && Boolean.TRUE.equals(pNodeAttrs.getBoolean("isRepeatClone")));
									ReportJsonUtils.replaceWithNodes(parentArr, index, singleImageNodes);
									return singleImageNodes.getJSONObject(0);
								} else if ("attachment".equals(rtType)) {
									// An object value becomes a custom-link node that replaces
									// subNode, so the rest of the method works on the link node. A
									// null link leaves subNode unchanged and its text untouched. A
									// non-object value logs and shows a space.
									Object value = rtObj.get("value");
									if (value instanceof JSONObject) {
										String fileSrc = ((JSONObject) value).getString("fileSrc");
										String fileName = ((JSONObject) value).getString("fileName");
										isSimpleReplaceText = false;
										JSONObject linkNodeContent = WordEditorSupport.handleLinkNodeContent(fileName, fileSrc, "custom-link");
										if (linkNodeContent != null) {
											subNode = linkNodeContent;
										}
									} else {
										LOGGER.warn("{}: 格式不正确 ==> {}", rtType, JSON.toJSONString(value));
										replaceText = " ";
									}
								} else {
									// An eln type not handled above is logged, and its JSON text
									// is shown as the databind's text.
									LOGGER.warn("{}: 未定义的eln类型 ==> {}", rtType, JSON.toJSONString(rtObj));
									replaceText = JSON.toJSONString(rtObj);
									if (replaceText == null) {
										replaceText = " ";
									}
								}
							} else {
								// Pixel width here as well: each value goes through cm2px before
								// the margins are subtracted.
								JSONObject pageOption = DealReport.getPageOption();
								double width = PixelCalculator.cm2px(pageOption.getDoubleValue("width"));
								double right = PixelCalculator.cm2px(pageOption.getDoubleValue("right"));
								double left = PixelCalculator.cm2px(pageOption.getDoubleValue("left"));
								double sectionWidth = width - right - left;
								// handleNormalElnHandle receives replaceText, the output of
								// transformStr, not the raw replaceTextObj. Any nodes it returns
								// are stored under the current paragraph's id.
								JSONArray elNodes = WordEditorSupport.handleNormalElnHandle(replaceText, subNode, sectionWidth, dataset, null);
								if (elNodes != null) {
									JSONObject pNodeAttrs = ReportJsonUtils.attrsOf(parentNode);
									WordNodesJsonProcessor.handleReplaceNodes(elNodes, dataset,
											pNodeAttrs != null && Boolean.TRUE.equals(pNodeAttrs.getBoolean("isRepeatClone")));
									JSONObject curAttrs = ReportJsonUtils.attrsOf(DealReport.curParagraph);
									if (curAttrs != null) {
										DealReport.curElnNodeMap.put(curAttrs.getString("id"), elNodes);
									}
								}
								// Structured values never reach the text run. Once their nodes are
								// stored, they collapse to a single space.
								replaceText = (replaceText instanceof JSONObject || replaceText instanceof JSONArray) ? " " : replaceText;
							}
						} else {
							replaceText = " ";
						}
					}
					// firstContentNode is non-null here, because firstText was read from that same
					// first child of the databind's content.
					if (isSimpleReplaceText) {
						JSONObject firstContentNode = (dbContent != null && !dbContent.isEmpty() && dbContent.get(0) instanceof JSONObject)
								? dbContent.getJSONObject(0) : null;
						String originText = firstContentNode == null ? null : firstContentNode.getString("text");
						// In incremental mode a missing dataset keeps the original text, or a
						// space if there was none, and checkbox glyphs are swapped only when data
						// exists. Full mode always overwrites, and objToStr falls back to a single
						// space.
						if (DealReport.incrementalReplace) {
							if (("☐".equals(originText) || "☑".equals(originText)) && replaceTextObj != null) {
								firstContentNode.put("text", ReportNodeProcessors.checkboxText(replaceTextObj));
							} else {
								// 报表 incremental 占位 " "（replaceText 空/null → " "；不加空格）
								firstContentNode.put("text", replaceTextObj == null ? (originText == null ? " " : originText) : ReportJsonUtils.objToStr(replaceText, " "));
							}
						} else {
							// A checkbox glyph is replaced by checkboxText of the raw data rather
							// than by the transformed text.
							if ("☐".equals(originText) || "☑".equals(originText)) {
								firstContentNode.put("text", ReportNodeProcessors.checkboxText(replaceTextObj));
							} else {
								firstContentNode.put("text", ReportJsonUtils.objToStr(replaceText, " "));
							}
						}
						// 富文本节点标签渲染，节点有规则隐藏标签的不进行后续判断（报表版遍历 databind 节点的 marks 求值）
						JSONObject pNodeAttrs = ReportJsonUtils.attrsOf(parentNode);
						// Marks are evaluated only when the parent is not already rule-hidden.
						// Every ruleMark on the first text child is evaluated and its result
						// merged into that mark's attrs. Any mark with ruleHidden true hides the
						// databind.
						if (!(pNodeAttrs != null && Boolean.TRUE.equals(pNodeAttrs.getBoolean("ruleHiddenNode")))) {
							boolean databindHidden = false;
							JSONArray marks = firstContentNode == null ? null : firstContentNode.getJSONArray("marks");
							if(marks!=null && !marks.isEmpty()){
								for (int m = 0; m < marks.size(); m++) {
									JSONObject item = marks.getJSONObject(m);
									if (item != null && "ruleMark".equals(item.getString("type"))) {
										JSONObject ruleInfo = RuleEvaluator.getMarkRuleInfo(item, DealReport.jsonContent, DealReport.docRules, null, false);
										if (ruleInfo != null) {
											JSONObject markAttrs = item.getJSONObject("attrs");
											if (markAttrs == null) {
												markAttrs = new JSONObject(true);
											}
											markAttrs.putAll(ruleInfo);
											item.put("attrs", markAttrs);
										}
										// 段落类/节点类需隐藏：attrs.ruleHidden（单值）
										if (ruleInfo != null && Boolean.TRUE.equals(ruleInfo.getBoolean("ruleHidden"))) {
											databindHidden = true;
										}
									}
								}
							}
							// A hidden databind inside a repeat-clone parent returns null and is
							// removed. Otherwise the parent is only flagged needClone, and nothing
							// is removed.
							if (databindHidden) {
								if (pNodeAttrs != null && Boolean.TRUE.equals(pNodeAttrs.getBoolean("isRepeatClone"))) {
									return null; // remove
								} else {
									if (pNodeAttrs != null) {
										pNodeAttrs.put("needClone", true);
									}
								}
							}
						}
					}
				}
			}
		}
		// A null result from the image processor means the image was removed, so null is passed on
		// to the caller.
		if ("image".equals(subType)) {
			subNode = ReportNodeProcessors.reportProcessImageNode(subNode, index, parentArr, parentNode);
			if (subNode == null) {
				return null;
			}
			// attrs is read again because reportProcessImageNode may return a different node from
			// the one it was given.
			attrs = ReportJsonUtils.attrsOf(subNode);
		}
		// Only nodes that have a content array get rule evaluation and child recursion. Leaf nodes
		// go straight to the text-mark step.
		JSONArray subContent = subNode.getJSONArray("content");
		if (subContent != null) {
			/********************************** 正文处理规则可隐藏开始 ******************************************* */
			// 规则 DSL 求值统一走 RuleEvaluator（不注入 Statistics，不传 docCtx）
			if (WordEditorConstants.RULE_EXTENSION_NODE_TYPES.contains(subType)) {
				// 段落类/节点类：ruleHidden（单值）→ ruleHiddenNode
				JSONObject ruleInfo = RuleEvaluator.getNodeRuleInfo(subNode, DealReport.jsonContent, DealReport.docRules, false, null);
				// When a rule matches, subNode gets a deep copy of its attrs with ruleInfo added,
				// and later writes go to that copy rather than to the old attrs object.
				if (ruleInfo != null) {
					JSONObject mergedAttrs = new JSONObject(true);
					mergedAttrs.putAll(ReportJsonUtils.deepClone(attrs));
					mergedAttrs.put("ruleInfo", ruleInfo);
					subNode.put("attrs", mergedAttrs);
					attrs = mergedAttrs;
				}
				// For these types ruleHiddenNode is always written: true only when the matched
				// rule has ruleHidden true, otherwise false.
				attrs.put("ruleHiddenNode", ruleInfo != null && Boolean.TRUE.equals(ruleInfo.getBoolean("ruleHidden")));
			}
			/********************************** 正文处理规则可隐藏结束 ******************************************* */
			if ("listMarker".equals(subType)) {
				// A listMarker keeps its children as they are and returns early, which also skips
				// the text-mark step. For other nodes, content is replaced by the array that
				// reportRecursionContent returns.
				return subNode;
			} else {
				subNode.put("content", ReportNodeProcessors.reportRecursionContent(subNode));
			}
		}
		// 节点标签渲染，节点有规则隐藏标签的不进行后续判断：
		// marks 含多个规则标签仅采纳第一个 ruleMark，其余忽略
		if ("text".equals(subType)) {
			// Only the first ruleMark in marks is used. markIndex stays -1 when there is none, and
			// later marks are ignored.
			JSONArray nodeMarks = subNode.getJSONArray("marks");
			int markIndex = -1;
			if (nodeMarks != null) {
				for (int m = 0; m < nodeMarks.size(); m++) {
					JSONObject mark = nodeMarks.getJSONObject(m);
					if (mark != null && "ruleMark".equals(mark.getString("type"))) {
						markIndex = m;
						break;
					}
				}
			}
			JSONObject textRuleMark = (nodeMarks != null && markIndex >= 0) ? nodeMarks.getJSONObject(markIndex) : null;
			JSONObject pNodeAttrs = ReportJsonUtils.attrsOf(parentNode);
			if(!(pNodeAttrs != null && Boolean.TRUE.equals(pNodeAttrs.getBoolean("ruleHiddenNode")))){
				// getMarkRuleInfo is called even when textRuleMark is null. Its result is merged
				// into the mark only when a ruleMark was found.
				JSONObject ruleInfo = RuleEvaluator.getMarkRuleInfo(textRuleMark, DealReport.jsonContent, DealReport.docRules, null, false);
				if (ruleInfo != null && markIndex >= 0) {
					// 仅把"第一个 ruleMark"的规则信息并入其 attrs
					JSONObject markObj = nodeMarks.getJSONObject(markIndex);
					JSONObject markAttrs = markObj.getJSONObject("attrs");
					if (markAttrs == null) {
						markAttrs = new JSONObject(true);
					}
					markAttrs.putAll(ruleInfo);
					markObj.put("attrs", markAttrs);
				}
				// Same hiding rule as for databind: the node is removed under a repeat-clone
				// parent, and otherwise the parent is flagged needClone.
				if (ruleInfo != null && Boolean.TRUE.equals(ruleInfo.getBoolean("ruleHidden"))) {
					if (pNodeAttrs != null && Boolean.TRUE.equals(pNodeAttrs.getBoolean("isRepeatClone"))) {
						return null; // remove
					} else {
						if (pNodeAttrs != null) {
							pNodeAttrs.put("needClone", true);
						}
					}
				}
			}
		}
		// subNode is either the input changed in place or a replacement from the image processor
		// or the attachment link.
		return subNode;
	}

	/**
	 * 报表正文遍历：
	 * 倒序遍历顶层 content，table/repeatarea/combineArea 等节点调对应替换器。
	 *
	 * @param mainContent 文档顶层 content 数组；入参 null → 直接返回
	 */
	static void dealReportMainContent(JSONArray mainContent) {
		if (mainContent == null) {
			return;
		}
		int len = mainContent.size();
		// Walking from the end lets splice, replaceWithNodes and inserts at i or i+1 change the
		// array without shifting indices still to be visited. Nodes added at or after i are never
		// visited again in this pass.
		for (int i = len - 1; i >= 0; i--) {
			Object itemObj = mainContent.get(i);
			if (!(itemObj instanceof JSONObject)) {
				continue;
			}
			JSONObject item = (JSONObject) itemObj;
			String type = item.getString("type");
			JSONObject attrs = ReportJsonUtils.attrsOf(item);

			// 兼容自由编辑区和标准正文：有些模板正文页没有明确的规范正文节点，但是存在paragraph,这种情况就需要之前有规则的节点中把sectPr给过来
			if (attrs != null && attrs.getString("sectPr") != null) {
				// The section and page option are refreshed before this node is handled. Because
				// the walk runs backwards, the new page option also applies to nodes earlier in
				// the array, until another node with sectPr is reached.
				DealReport.curSectPr = attrs.getString("sectPr");
				DealReport.curPageOption = DealReport.getPageOption();
			}

			if ("table".equals(type)) {
				/* 表格处理开始 */
				// table 节点统一走 RuleEvaluator（不注入 Statistics，不传 docCtx）：
				// ruleInfo.ruleHidden 单值 → ruleHiddenNode
				JSONObject ruleInfo = RuleEvaluator.getNodeRuleInfo(item, DealReport.jsonContent, DealReport.docRules, false, null);
				if (ruleInfo != null) {
					JSONObject mergedAttrs = new JSONObject(true);
					mergedAttrs.putAll(ReportJsonUtils.deepClone(attrs));
					mergedAttrs.put("ruleInfo", ruleInfo);
					item.put("attrs", mergedAttrs);
					attrs = mergedAttrs;
				}
				attrs.put("ruleHiddenNode", ruleInfo != null && Boolean.TRUE.equals(ruleInfo.getBoolean("ruleHidden")));
				// 重置表格行隐藏情况
				DealReport.currTableRuleHiddenClone = false;
				// Per-table state used by dealTableData and the clone step below. The inner hidden
				// count comes from attrs and is 0 when it is absent.
				DealReport.currTableInnerHiddenNodeCount = attrs.getInteger("innerHiddenNodeCount") == null ? 0 : attrs.getIntValue("innerHiddenNodeCount");
				String replaceAgainDataSet = attrs.getString("replaceAgainDataSet");
				String elnTableDataSet = attrs.getString("elnTableDataSet");
				if ((replaceAgainDataSet != null && !replaceAgainDataSet.isEmpty()) || (elnTableDataSet != null && !elnTableDataSet.isEmpty())) {
					//有replaceAgainDataSet字段，都要进行二次替换
					String dataSet = (replaceAgainDataSet != null && !replaceAgainDataSet.isEmpty()) ? replaceAgainDataSet : elnTableDataSet;
					Object replaceTextObj = DealReport.jsonContent == null ? null : DealReport.jsonContent.get(dataSet);
					// Unlike reportProcessNode, an empty JSONArray also counts as no data here.
					boolean hasReplaceText = replaceTextObj != null
							&& !(replaceTextObj instanceof JSONObject && ((JSONObject) replaceTextObj).isEmpty())
							&& !(replaceTextObj instanceof JSONArray && ((JSONArray) replaceTextObj).isEmpty())
							&& !(replaceTextObj instanceof String && ((String) replaceTextObj).isEmpty());
					if (hasReplaceText) {
						//是段落克隆出来的，需要清洁掉标签
						if (Boolean.TRUE.equals(attrs.getBoolean("isRepeatClone"))) {
							// A table clone with data is removed straight from mainContent.
							// Indices below i are not affected.
							ReportJsonUtils.splice(mainContent, i, 1);
						} else {
							if (Boolean.TRUE.equals(attrs.getBoolean("hiddenNode"))) {
								attrs.put("hiddenNode", false);
							}
							String replaceType = (replaceTextObj instanceof JSONObject) ? ((JSONObject) replaceTextObj).getString("type") : null;
							if (replaceType != null) {
								if ("word".equals(replaceType)) {
									// Uses curPageOption in page units, without cm2px, just like
									// the word branch of reportProcessNode.
									double sectionWidth = DealReport.curPageOption.getDoubleValue("width") - DealReport.curPageOption.getDoubleValue("right") - DealReport.curPageOption.getDoubleValue("left");
									Object value = ((JSONObject) replaceTextObj).get("value");
									JSONArray wordNodes;
									if (value instanceof JSONArray) {
										wordNodes = (JSONArray) value;
									} else if (value instanceof String) {
										wordNodes = ReportJsonUtils.parseOrderedArray((String) value);
									} else {
										wordNodes = null;
									}
									JSONArray insertNodes = WordNodesJsonProcessor.handleWordNodesJSON(ReportJsonUtils.deepClone(wordNodes), sectionWidth, dataSet);
									if (insertNodes != null && !insertNodes.isEmpty()) {
										// The table's attrs are passed to
										// handleReplaceNodesWithAttrs, and the generated nodes
										// take the table's place in mainContent rather than going
										// into curElnNodeMap.
										WordNodesJsonProcessor.handleReplaceNodesWithAttrs(insertNodes, dataSet, attrs);
										// 用插入的 wordNodes 替换当前节点
										ReportJsonUtils.replaceWithNodes(mainContent, i, insertNodes);
									} else {
										ReportNodeBuilder.dealHiddenNode(item);
									}
								} else if ("richTxtStepper:richTxt".equals(replaceType)) {
									JSONObject pageOption = DealReport.curPageOption;
									Object richTxtStyle = attrs.get("richTxtStyle");
									String html = String.valueOf(((JSONObject) replaceTextObj).get("value"));
									JSONArray richContent = WordEditorSupport.createCustomHtmlNode(html, richTxtStyle, item, pageOption);
									if (richContent != null && !richContent.isEmpty()) {
										WordNodesJsonProcessor.handleReplaceNodesWithAttrs(richContent, dataSet, attrs);
										for (int j = 0; j < richContent.size(); j++) {
											JSONObject jsonItem = richContent.getJSONObject(j);
											JSONObject jsonItemAttrs = ReportJsonUtils.attrsOf(jsonItem);
											if (richTxtStyle != null && jsonItemAttrs != null) {
												jsonItemAttrs.put("richTxtStyle", richTxtStyle);
											}
											if (jsonItem != null && "table".equals(jsonItem.getString("type"))) {
												// Same content-width rule as in reportProcessNode:
												// both margins are removed, plus the gutter when it
												// is on the left.
												double blankAreaWidth = pageOption.getDoubleValue("left") + pageOption.getDoubleValue("right");
												if ("left".equals(pageOption.getString("gutterPlace"))) {
													blankAreaWidth += pageOption.getDoubleValue("gutterWidth");
												}
												double containerWidth = pageOption.getDoubleValue("width") - blankAreaWidth;
												richContent.set(j, TableStyleExporter.dealTableExport(jsonItem, new JSONObject(true), containerWidth));
											}
										}
										ReportJsonUtils.replaceWithNodes(mainContent, i, richContent);
									} else {
										ReportNodeBuilder.dealHiddenNode(item);
									}
								} else {
									LOGGER.error("{}: type: {} 不存在", replaceTextObj, replaceType);
									ReportNodeBuilder.dealHiddenNode(item);
								}
							} else if (replaceTextObj instanceof JSONArray && dataSet.contains("eln_")) {
								// Pixel width built from curPageOption, each value converted with
								// cm2px before subtracting.
								double sectionWidth = PixelCalculator.cm2px(DealReport.curPageOption.getDoubleValue("width")) - PixelCalculator.cm2px(DealReport.curPageOption.getDoubleValue("right")) - PixelCalculator.cm2px(DealReport.curPageOption.getDoubleValue("left"));
								JSONArray elnNodes = TableDataReplacer.dealTableReplaceAgain(item, (JSONArray) replaceTextObj, sectionWidth);
								// 空/null → 占位隐藏（保持节点骨架）
								if (elnNodes != null && !elnNodes.isEmpty()) {
									WordNodesJsonProcessor.handleReplaceNodesWithAttrs(elnNodes, dataSet, attrs);
									// 用生成的节点替换原节点
									ReportJsonUtils.replaceWithNodes(mainContent, i, elnNodes);
								} else {
									ReportNodeBuilder.dealHiddenNode(item);
								}
							} else {
								// 数据类型不支持的直接隐藏
								ReportNodeBuilder.dealHiddenNode(item);
							}
						}
					} else if (replaceTextObj != null) {
						if (Boolean.TRUE.equals(attrs.getBoolean("isRepeatClone"))) {
							ReportJsonUtils.splice(mainContent, i, 1);
						} else {
							ReportNodeBuilder.dealHiddenNode(item);
						}
					}
				} else {
					/** tableArea逻辑开始 **/
					if (attrs != null && "tableArea".equals(attrs.getString("hiddenType"))) {
						JSONArray tableAreaDataSet = TableDataReplacer.getTableAreaDataSet(item);
						if (tableAreaDataSet != null && !tableAreaDataSet.isEmpty()) {
							// 判断是否要进行替换，如果要替换的话就把隐藏克隆做了，就是将第一列标识设置隐藏，第二列标题设置放开隐藏
							boolean replaceFlag = false;
							for (int d = 0; d < tableAreaDataSet.size(); d++) {
								String dataset = tableAreaDataSet.getString(d);
								if (DealReport.jsonContent != null && DealReport.jsonContent.containsKey(dataset)) {
									replaceFlag = true;
									break;
								}
							}
							if (!replaceFlag) {
								// 没有一个需要替换的则重置
								mainContent.set(i, TableDataReplacer.dealTableData(item, DealReport.jsonContent, false, null, false));
								continue;
							} else {
								// 有一个需要替换的那进行重复标识修改操作
								if (Boolean.TRUE.equals(attrs.getBoolean("isRepeatClone"))) {
									// A tableArea clone is removed when any of its datasets is
									// present.
									ReportJsonUtils.splice(mainContent, i, 1);
									continue;
								}
							}
						}
					} else if (attrs != null && Boolean.TRUE.equals(attrs.getBoolean("isRepeatClone"))) {
						ReportJsonUtils.splice(mainContent, i, 1);
						continue;
					}
					/** tableArea逻辑结束 **/
					/** 表格部分重复绑定数据展开逻辑**/
					JSONArray tableContent = item.getJSONArray("content");
					if (tableContent != null) {
						for (int r = 0; r < tableContent.size(); r++) {
							JSONObject rowItem = tableContent.getJSONObject(r);
							JSONObject rowAttrs = ReportJsonUtils.attrsOf(rowItem);
							JSONObject rowBindData = rowAttrs == null ? null : rowAttrs.getJSONObject("bindData");
							if (rowBindData != null && Boolean.TRUE.equals(rowBindData.getBoolean("isPartBind"))) {
								// 数据集所属逻辑要与rule-parser保持相同，获取getDataSetListFromTableRow
								JSONArray datasetList = ReportNodeProcessors.getDataSetListFromTableRow(rowItem);
								// Partially bound rows name a combined dataset, for example
								// ["a","b"] gives "a_b" and ["a"] gives "a". jsonContent is
								// extended once per name, and partBindTableNames keeps track
								// across tables.
								String newDataSet = datasetList.size() > 1 ? String.join("_", datasetList.toJavaList(String.class)) : String.join("", datasetList.toJavaList(String.class));
								if (!DealReport.partBindTableNames.contains(newDataSet)) {
									DealReport.jsonContent = ReportDataGenerator.generateNewDataJSON(datasetList, DealReport.jsonContent);
									DealReport.partBindTableNames.add(newDataSet);
								}
							}
						}
					}
					// 第一遍，替换表格，如果里面出现tableArea,设置循环标志和循环type为 needTableArea，跳过重复行的隐藏操作
					DealReport.currTableReplaceType = "first";
					// currTableReplaceType is "first" while dealTableData runs. The checks below
					// read the value it leaves, and "needTableArea" starts a second pass on a
					// clone as "tableArea".
					long tableBranchNano = System.nanoTime();
					JSONObject newTable = TableDataReplacer.dealTableData(item, DealReport.jsonContent, false, null, false);
					// 报表表格隐藏只隐藏根级节点，不处理表格内部的数据绑定隐藏字段
					boolean ruleHidden = ruleInfo != null && Boolean.TRUE.equals(ruleInfo.getBoolean("ruleHidden"));
					// When the table is rule-hidden, none of the clone or flag updates below run.
					if (!ruleHidden) {
						// 根级隐藏不隐藏表格内部容
						newTable.getJSONObject("attrs").put("ruleHiddenNode", false);
						boolean ruleHiddenClone = DealReport.currTableRuleHiddenClone;
						// A clone is made when rows were rule-hidden, when inner hidden nodes
						// exist, or when a tableArea pass is pending.
						if (ruleHiddenClone || DealReport.currTableInnerHiddenNodeCount != 0 || "needTableArea".equals(DealReport.currTableReplaceType)) {
							// 说明行隐藏存在克隆，需要多做一次克隆，同时需要拷贝克隆，避免替换
							long cloneNano = System.nanoTime();
							// The clone is taken from the already replaced table. It is placed
							// right after it, at i+1, with a fresh id, isRepeatClone set and its
							// hidden flags cleared.
							JSONObject cloneTable = ReportJsonUtils.deepClone(newTable);
							DealReport.tableList = new JSONArray();
							if ("needTableArea".equals(DealReport.currTableReplaceType)) {
								// 替换类型改为 tableArea
								DealReport.currTableReplaceType = "tableArea";
								newTable.getJSONObject("attrs").put("hiddenType", "tableArea");
								// The clone gets the second tableArea replacement with both
								// boolean flags set, and the original and the clone are both
								// marked with hiddenType tableArea.
								cloneTable = TableDataReplacer.dealTableData(cloneTable, DealReport.jsonContent, true, null, true);
								cloneTable.getJSONObject("attrs").put("hiddenType", "tableArea");
							}
							// 如果有规则数据标识隐藏，需要将数据还原再进行规则表格隐藏处理
							if (ruleHiddenClone || DealReport.currTableInnerHiddenNodeCount != 0) {
								//处理模板表格中配置规则隐藏的常量
								ColumnHiddenUtils.handleTableContentNodeHidden(cloneTable);
							}
							final JSONArray cloneTableContent = cloneTable.getJSONArray("content");
							final int cloneTableContentLength = cloneTableContent == null ? 0 : cloneTableContent.size();
							// A clone with no rows is not inserted.
							if (cloneTableContentLength > 0) {
								final JSONObject cloneAttrs = ReportJsonUtils.attrsOf(cloneTable);
								cloneAttrs.put("id", WordEditorSupport.getUUid());
								cloneAttrs.put("ruleHiddenNode", false);
								cloneAttrs.put("hiddenNode", false);
								cloneAttrs.put("isRepeatClone", true);
								final JSONObject rowInfo = new JSONObject(true);
								rowInfo.put("rows", cloneTableContentLength);
								final JSONArray rowHeightArr = new JSONArray();
								for (int k = 0; k < cloneTableContentLength; k++) {
									// Each row gets the same fixed height value, so a 3-row clone
									// gets three equal entries in rowHeight and rows 3.
									rowHeightArr.add(0.635);
								}
								rowInfo.put("rowHeight", rowHeightArr);
								cloneAttrs.put("rowInfo", rowInfo);
								// 将克隆好的表格插入到主表格之后
								mainContent.add(i + 1, cloneTable);
								LOGGER.info("[DealReport-Perf] 表格隐藏克隆/二次替换耗时={}，克隆表行数={}",
										DealReport.costMs(cloneNano), cloneTableContentLength);
							}
						}
						// The visible table records whether a row-hidden clone exists. It is
						// marked hidden when inner hidden nodes exist or a tableArea pass ran; for
						// example, a count of 2 with type "first" gives hiddenNode true.
						newTable.getJSONObject("attrs").put("ruleHiddenNode", ruleHiddenClone);
						newTable.getJSONObject("attrs").put("hiddenNode", DealReport.currTableInnerHiddenNodeCount != 0 || "tableArea".equals(DealReport.currTableReplaceType));
						newTable.getJSONObject("attrs").put("innerHiddenNodeCount", DealReport.currTableInnerHiddenNodeCount);
					}
					// 恢复为空字符串，继续对下一个表格做处理
					DealReport.currTableReplaceType = "";
					// The replace type has already been reset to "" so that the next table starts
					// from a clean state, and the replaced table then overwrites the original at
					// i.
					mainContent.set(i, newTable);
					LOGGER.info("[DealReport-Perf] 表格节点主处理耗时={}（含隐藏克隆），表格行数={}",
							DealReport.costMs(tableBranchNano),
							newTable.getJSONArray("content") == null ? 0 : newTable.getJSONArray("content").size());
					JSONArray newTableContent = mainContent.getJSONObject(i) == null ? null : mainContent.getJSONObject(i).getJSONArray("content");
					// A table left with no rows is removed from mainContent.
					if (newTableContent == null || newTableContent.isEmpty()) {
						// 表格没有行时删除该表格
						ReportJsonUtils.splice(mainContent, i, 1);
					}
				}
				/* 表格处理结束 */
			} else if ("repeatarea".equals(type)) {
				/* 重复区开始 */
				Object dataset = (attrs != null && attrs.getJSONObject("bindData") != null) ? attrs.getJSONObject("bindData").getString("dataset") : null;
				Object datas = (DealReport.jsonContent == null || dataset == null) ? null : DealReport.jsonContent.get(String.valueOf(dataset));
				JSONObject ruleInfo = RuleEvaluator.getNodeRuleInfo(item, DealReport.jsonContent, DealReport.docRules, false, null);
				JSONArray itemContent = item.getJSONArray("content");
				// A repeat-clone area whose dataset now has data is removed, and so is an area
				// with no children. attrs is used here without a null check.
				boolean ruleHidden = ruleInfo != null && Boolean.TRUE.equals(ruleInfo.getBoolean("ruleHidden"));
				// 克隆的重复区，数据没有了清除掉
				if ((Boolean.TRUE.equals(attrs.getBoolean("isRepeatClone")) && datas != null) || itemContent == null || itemContent.isEmpty()) {
					// 重复区已克隆，或子内容不存在
					ReportJsonUtils.splice(mainContent, i, 1);
				} else {
					// 有数据、非增量替换或规则隐藏时处理重复区
					if (datas != null || !DealReport.incrementalReplace || ruleHidden) {
						// The area is processed when data exists, in full mode, or when it is
						// rule-hidden. An incremental run with no data and no rule leaves it
						// untouched.
						long repeatNano = System.nanoTime();
						// A deep copy with new ids, hidden and with adjusted coordinates is
						// inserted at i. The original moves to i+1 and is marked isRepeatClone,
						// for example [X] becomes [M, X] and then [M, expanded].
						JSONObject modelNode = ReportJsonUtils.deepClone(item);
						ReportNodeBuilder.changeAllNodeId(modelNode);
						ReportNodeBuilder.dealHiddenNode(modelNode);
						// 调整模板重复区
						TableCoordinateUtils.dealRepeatTableVisionCoordinate(modelNode);
						long modelCloneNano = System.nanoTime();
						if (Boolean.TRUE.equals(attrs.getBoolean("hiddenNode"))) {
							attrs.put("hiddenNode", false);
						}
						// 标识重复区已克隆过
						attrs.put("isRepeatClone", true);
						// 将模板重复区置为克隆还未替换的重复区
						mainContent.add(i, modelNode);
						// When rule-hidden, the original at i+1 is removed, which leaves only the
						// hidden copy at i.
						if (ruleHidden) {
							ReportJsonUtils.splice(mainContent, i + 1, 1);
						} else {
							// 部分绑定内容特殊处理：重复区中表格记录模板解析反查信息
							final String repeatDataset = String.valueOf(dataset);
							// Before expansion, the partially bound table rows in this area, and
							// in tables of nested repeat areas, get their derived data added to
							// jsonContent.
							for (int n = 0; n < itemContent.size(); n++) {
								JSONObject itemNode = itemContent.getJSONObject(n);
								if (itemNode == null) {
									continue;
								}
								if ("table".equals(itemNode.getString("type"))) {
									JSONArray rows = itemNode.getJSONArray("content");
									if (rows == null) {
										continue;
									}
									for (int r = 0; r < rows.size(); r++) {
										JSONObject rowItem = rows.getJSONObject(r);
										JSONObject rowAttrs = ReportJsonUtils.attrsOf(rowItem);
										JSONObject rowBindData = rowAttrs == null ? null : rowAttrs.getJSONObject("bindData");
										if (rowBindData != null && Boolean.TRUE.equals(rowBindData.getBoolean("isPartBind"))) {
											// 重复区表格部分绑定记录模板解析反查信息
											JSONArray datasetList = ReportNodeProcessors.getDataSetListFromTableRow(rowItem);
											List<String> list = datasetList.toJavaList(String.class);
											String newDataSet = list.size() > 1 ? String.join("_", list) : String.join("", list);
											// The key is prefixed with the repeat area's dataset,
											// for example "r" with rows ["a","b"] gives "r_a_b".
											String finalDataSet = repeatDataset + "_" + newDataSet;
											if (!DealReport.partBindTableNames.contains(finalDataSet)) {
												DealReport.jsonContent = ReportDataGenerator.generateNewRepeatAreaDataJSON(datasetList, repeatDataset, DealReport.jsonContent);
												DealReport.partBindTableNames.add(finalDataSet);
											}
										}
									}
								} else if ("repeatarea".equals(itemNode.getString("type"))) {
									// 重复区中存在重复区，需要拆解子重复区的部分绑定内容
									JSONArray innerContent = itemNode.getJSONArray("content");
									if (innerContent == null) {
										continue;
									}
									// The nested area's own dataset goes into the key too, for
									// example "r_in_a", and is passed to
									// generateNewRepeatAreaInRepeatAreaDataJSON.
									String innerDataset = (ReportJsonUtils.attrsOf(itemNode) != null && ReportJsonUtils.attrsOf(itemNode).getJSONObject("bindData") != null)
											? ReportJsonUtils.attrsOf(itemNode).getJSONObject("bindData").getString("dataset")
											: null;
									for (int innerIdx = 0; innerIdx < innerContent.size(); innerIdx++) {
										JSONObject innerNode = innerContent.getJSONObject(innerIdx);
										if (innerNode == null || !"table".equals(innerNode.getString("type"))) {
											continue;
										}
										JSONArray rows = innerNode.getJSONArray("content");
										if (rows == null) {
											continue;
										}
										for (int r = 0; r < rows.size(); r++) {
											JSONObject rowItem = rows.getJSONObject(r);
											JSONObject rowAttrs = ReportJsonUtils.attrsOf(rowItem);
											JSONObject rowBindData = rowAttrs == null ? null : rowAttrs.getJSONObject("bindData");
											if (rowBindData != null && Boolean.TRUE.equals(rowBindData.getBoolean("isPartBind"))) {
												// 数据集所属逻辑要与rule-parser保持相同，重复区支持数组数据、重复区中也支持表格绑定多个数据集的数据
												JSONArray datasetList = ReportNodeProcessors.getDataSetListFromTableRow(rowItem);
												List<String> list = datasetList.toJavaList(String.class);
												String newDataSet = list.size() > 1 ? String.join("_", list) : String.join("", list);
												String finalDataSet = repeatDataset + "_" + innerDataset + "_" + newDataSet;
												if (!DealReport.partBindTableNames.contains(finalDataSet)) {
													DealReport.jsonContent = ReportDataGenerator.generateNewRepeatAreaInRepeatAreaDataJSON(datasetList, repeatDataset, innerDataset, DealReport.jsonContent);
													DealReport.partBindTableNames.add(finalDataSet);
												}
											}
										}
									}
								}
							}
							// 重复区数据替换期间关闭增量替换，结束后恢复
							boolean incrementalReplaceFlag = DealReport.incrementalReplace;
							// incrementalReplace is turned off and isRepeatArea on only while
							// dealRepeatData runs. incrementalReplace then gets its saved value
							// back, while isRepeatArea is simply set to false.
							DealReport.incrementalReplace = false;
							DealReport.isRepeatArea = true;
							long repeatDataNano = System.nanoTime();
							// The expanded area overwrites the original at i+1, right after the
							// hidden copy.
							mainContent.set(i + 1, RepeatDataReplacer.dealRepeatData(item, DealReport.jsonContent));
							DealReport.incrementalReplace = incrementalReplaceFlag;
							DealReport.isRepeatArea = false;
							// The logged data count is -1 when the dataset value is not a
							// JSONArray.
							LOGGER.info("[DealReport-Perf] 重复区展开总耗时={}（模板克隆+改id={}，dealRepeatData={}），dataset={}，数据条数={}，模板节点数={}",
									DealReport.costMs(repeatNano), DealReport.costMs(modelCloneNano), DealReport.costMs(repeatDataNano),
									repeatDataset, (datas instanceof JSONArray) ? ((JSONArray) datas).size() : -1, itemContent.size());
						}
					}
				}
				/* 重复区结束 */
			} else if ("combineArea".equals(type)) {
				//合并区域
				long combineNano = System.nanoTime();
				// A combineArea is always replaced by dealCombineAreaData, with no rule or clone
				// checks.
				mainContent.set(i, RepeatDataReplacer.dealCombineAreaData(item, DealReport.jsonContent));
				LOGGER.info("[DealReport-Perf] 合并区域替换耗时={}", DealReport.costMs(combineNano));
			}
		}
	}
}
