/*
 * Stores and reads the child records a parent Word document is split into, one table row per child
 * keyed by parent document id. Both add methods replace a parent's children wholesale:
 * deleteByParentDocId removes the old rows, then new rows with fresh snowflake ids are
 * batch-inserted. The new rows are built either from items carrying their own content or from
 * items paired one-to-one with JSON files read from an uploaded zip. Reads return children in
 * ascending sortOrder, or a single child shaped as editor details. Errors come back as
 * ApiResponse.fail results rather than exceptions.
 */
package com.garnedor.document.word.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.support.SFunction;
import com.garnedor.document.word.dao.WordDocSplitTempMapper;
import com.garnedor.document.word.dto.WordDocSplitItemDto;
import com.garnedor.document.word.dto.WordDocSplitItemWithoutContentDto;
import com.garnedor.document.word.dto.WordFileContentData;
import com.garnedor.document.word.dto.WordSplitDocAddDTO;
import com.garnedor.document.word.model.WordDocSplitTemp;
import com.garnedor.document.word.model.WordEditorDetails;
import com.garnedor.document.word.service.IWordSplitService;
import com.garnedor.document.word.vo.WordEditorDetailsVo;
import com.garnedor.document.word.vo.WordSplitDocQueryVo;
import com.garnedor.hussar.support.transaction.core.annotation.HussarTransactional;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.hussar.platform.core.utils.IdUtil;
import com.garnedor.hussar.support.datasource.annotations.HussarTokenDs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.interceptor.TransactionAspectSupport;
import org.springframework.web.multipart.MultipartFile;

/**
 * Word拆分服务实现类
 *
 */
@Service("com.garnedor.document.word.service.impl.WordSplitServiceImpl")
@HussarTokenDs
public class WordSplitServiceImpl implements IWordSplitService {

    private static Logger logger = LoggerFactory.getLogger(WordSplitServiceImpl.class);

    @Resource
    private WordDocSplitTempMapper wordDocSplitTempMapper;

    /**
     * Replaces all children of addDTO's docId with its child items, taking content, options and
     * sortOrder from each item. The delete runs first and unconditionally, so an empty or null
     * child list just clears the parent's children and still reports success.
     */
    @Override
    @HussarTransactional(rollbackFor = Exception.class)
    public ApiResponse<Boolean> addSplitDocuments(WordSplitDocAddDTO addDTO) {
            // 保存子条目
            try {
                // 删除父级文档ID下所有子文档实体
                deleteByParentDocId(addDTO.getDocId());
                // 新增子文档实体
                if (HussarUtils.isNotEmpty(addDTO.getChildItem())) {
                    List<WordDocSplitTemp> documentList = new ArrayList<>();
                    for (WordDocSplitItemDto item : addDTO.getChildItem()) {
                        WordDocSplitTemp document = new WordDocSplitTemp();
                        document.setId(IdUtil.getSnowflakeNextId());
                        document.setParentDocId(addDTO.getDocId());
                        document.setDetailContent(item.getContent());
                        document.setDetailOptions(item.getOptions());
                        document.setSortOrder(HussarUtils.toInt(item.getSortOrder()));
                        documentList.add(document);
                    }
                    // All children go in one batch insert; if it throws, the catch below also
                    // undoes the delete done above.
                    wordDocSplitTempMapper.batchInsert(documentList);
                }
                return ApiResponse.success(true);
            } catch (Exception e) {
                // The exception is caught and turned into a response, so it never reaches the
                // transactional boundary; marking the current transaction rollback-only is what
                // undoes the delete and any partial insert.
                TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
                return ApiResponse.fail("新增拆分文档失败:" + e.getMessage());
            }
    }

    /**
     * Replaces the children of docId, taking metadata from itemList and content from the JSON
     * files in zipFile, matched by position after both are sorted: items by numeric sortOrder,
     * files by the number in their names. Items with sortOrder 2 and 1 plus files 1.json and
     * 2.json give the sortOrder-1 item the content of 1.json.
     */
    @Override
    @HussarTransactional(rollbackFor = Exception.class)
    public ApiResponse<Boolean> addSplitDocumentsByFile(String docId, List<WordDocSplitItemWithoutContentDto> itemList, MultipartFile zipFile) {
        try {
            if (zipFile.isEmpty()) {
                return ApiResponse.fail("zipFile不能为空");
            }
            // 根据sortOrder从小到大排序
            itemList.sort(Comparator.comparingInt(item -> Integer.parseInt(item.getSortOrder())));
            // 从压缩包中提取所有JSON文件并按顺序处理
            List<WordFileContentData> wordFileContentDataList = extractJsonFiles(zipFile);
            // Pairing is by index, so the counts must match exactly: an extra file or item, or
            // either list being empty, fails the whole call.
            if (HussarUtils.isNotEmpty(itemList) && HussarUtils.isNotEmpty(wordFileContentDataList) && itemList.size() == wordFileContentDataList.size()) {
                List<WordDocSplitTemp> documentList = new ArrayList<>();
                for (int i = 0; i < itemList.size(); i++) {
                    WordDocSplitItemWithoutContentDto item = itemList.get(i);
                    WordFileContentData wordFileContentData = wordFileContentDataList.get(i);
                    WordDocSplitTemp document = new WordDocSplitTemp();
                    document.setId(IdUtil.getSnowflakeNextId());
                    document.setParentDocId(docId);
                    document.setDetailContent(wordFileContentData.getJsonContent());
                    document.setDetailOptions(item.getOptions());
                    document.setSortOrder(HussarUtils.toInt(item.getSortOrder()));
                    documentList.add(document);
                }
                // 删除父级文档ID下所有子文档实体
                deleteByParentDocId(docId);
                wordDocSplitTempMapper.batchInsert(documentList);
                return ApiResponse.success(true);
            }
            return ApiResponse.fail("新增拆分文档失败:itemList和wordFileContentDataList数量不一致");
        } catch (Exception e) {
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            return ApiResponse.fail("新增拆分文档失败:" + e.getMessage());
        }
    }

    /**
     * 从ZIP文件中提取所有JSON文件
     *
     * @param zipFile ZIP文件对象
     * @return 提取到的JSON文件内容列表
     * @throws IOException 文件读取异常
     */
    private List<WordFileContentData> extractJsonFiles(MultipartFile zipFile) throws IOException {
        // Collects every non-directory entry whose name ends in .json in any letter case, decodes
        // each as UTF-8, and keeps the full entry name, folder path included, as fileName.
        // closeEntry moves the stream to the next entry, so skipped entries are never read.
        List<WordFileContentData> result = new ArrayList<>();
        try (ZipInputStream zipInputStream = new ZipInputStream(zipFile.getInputStream())) {
            byte[] buffer = new byte[1024];
            ZipEntry entry;
            // 遍历压缩包，读取JSON文件内容
            while ((entry = zipInputStream.getNextEntry()) != null) {
                if (!entry.isDirectory() && isJsonFile(entry.getName())) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    int len;
                    while ((len = zipInputStream.read(buffer)) > 0) {
                        baos.write(buffer, 0, len);
                    }
                    String fileName = entry.getName();
                    String jsonContent = baos.toString("UTF-8");
                    WordFileContentData data = new WordFileContentData();
                    data.setFileName(fileName);
                    data.setJsonContent(jsonContent);
                    result.add(data);
                    baos.close();
                }
                zipInputStream.closeEntry();
            }
        }

        // 按文件名中的数字排序
        result.sort(Comparator.comparing(this::extractNumberFromFilename));

        return result;
    }

    /**
     * 检查文件是否为JSON文件
     *
     * @param fileName 文件名
     * @return 是否为JSON文件
     */
    private boolean isJsonFile(String fileName) {
        return fileName.toLowerCase().endsWith(".json");
    }

    /**
     * 从文件名中提取数字用于排序
     * 支持多种命名格式：
     * 1. 1.json, 2.json, 3.json 等数字命名
     * 2. verse_1.json, section_1.json 等前缀数字命名
     * 3. chapter-1.json 等连字符数字命名
     *
     * @param data 文件内容数据
     * @return 提取到的数字，用于排序
     */
    private Integer extractNumberFromFilename(WordFileContentData data) {
        String fileName = data.getFileName();
        // 尝试多种正则表达式模式提取数字
        Pattern[] patterns = {
                Pattern.compile("(\\d+)\\."),           // 数字后跟点：1.json, 2.json
                Pattern.compile("_(\\d+)\\."),          // 下划线后跟数字：verse_1.json
                Pattern.compile("-(\\d+)\\."),          // 连字符后跟数字：chapter-1.json
                Pattern.compile("(\\d+)$"),             // 文件名末尾是数字（不带扩展名）
                Pattern.compile(".*?(\\d+).*")          // 文件名中包含数字（最宽松的模式）
        };
        // The patterns are tried in order, and the first that both matches and parses wins. Every
        // name reaching here ends in .json, so the first pattern already catches digits just
        // before a dot: verse_12.json gives 12 and chapter-3.json gives 3 through it.
        for (Pattern pattern : patterns) {
            Matcher matcher = pattern.matcher(fileName);
            if (matcher.find()) {
                try {
                    // group(1) is all digits, so parsing fails only when the number overflows an
                    // int, such as a 12-digit name; the next pattern is then tried.
                    return Integer.parseInt(matcher.group(1));
                } catch (NumberFormatException e) {
                    // 如果解析失败，继续尝试下一个模式
                    continue;
                }
            }
        }

        // 如果没有找到数字，返回最大值，使其排在最后
        return Integer.MAX_VALUE;
    }

    /**
     * Deletes every child of parentDocId and logs how many rows went; a parent with no children
     * still succeeds and logs 0. This method has no transactional annotation and requests no
     * rollback on failure.
     */
    @Override
    public ApiResponse<Boolean> deleteSplitDocuments(String parentDocId) {
        try {
            int rows = deleteByParentDocId(parentDocId);
            logger.info("删除拆分文档成功，父级文档ID：{}，删除数量：{}", parentDocId, rows);
            return ApiResponse.success(true);
        } catch (Exception e) {
            logger.error("删除拆分文档失败，父级文档ID：{}，错误信息：{}", parentDocId, e.getMessage(), e);
            return ApiResponse.fail("删除拆分文档失败：" + e.getMessage());
        }
    }

    /**
     * Returns the parent's children ordered by their stored sortOrder, or an empty list if there
     * are none. Each row is copied into a WordSplitDocQueryVo by Spring BeanUtils.copyProperties,
     * which fills only properties whose names and types line up.
     */
    @Override
    public ApiResponse<List<WordSplitDocQueryVo>> querySplitDocuments(String parentDocId) {
        try {
            // 构建查询条件
            LambdaQueryWrapper<WordDocSplitTemp> queryWrapper = new LambdaQueryWrapper<>();
            queryWrapper.eq(WordDocSplitTemp::getParentDocId, parentDocId)
                    .orderByAsc(WordDocSplitTemp::getSortOrder); // 按排序号升序排列

            // 执行查询
            List<WordDocSplitTemp> documentList = wordDocSplitTempMapper.selectList(queryWrapper);


            // 转换为返回结果
            List<WordSplitDocQueryVo> resultList = documentList.stream()
                    .map(document -> {
                        WordSplitDocQueryVo vo = new WordSplitDocQueryVo();
                        BeanUtils.copyProperties(document, vo);
                        return vo;
                    })
                    .collect(Collectors.toList());
            return ApiResponse.success(resultList);
        } catch (Exception e) {
            logger.error("查询拆分文档失败，父级文档ID：{}，错误信息：{}", parentDocId, e.getMessage(), e);
            return ApiResponse.fail("查询拆分文档失败：" + e.getMessage());
        }
    }

    /**
     * Looks up one child row by its own id, not by its parent's id, and wraps its options and
     * content as editor details. The child's id becomes detailsId, and its text parent id, parsed
     * to a long outside any try block, becomes docId. An empty or unknown id still returns success
     * with an empty WordEditorDetailsVo.
     */
    @Override
    public ApiResponse<WordEditorDetailsVo> getWordSplitDetail(String docId) {
        WordEditorDetailsVo wordEditorDetailsVo = new WordEditorDetailsVo();
        if (HussarUtils.isNotEmpty(docId)) {
            WordDocSplitTemp wordDocSplitTemp = wordDocSplitTempMapper.selectById(docId);
            if (HussarUtils.isNotEmpty(wordDocSplitTemp)) {
                WordEditorDetails wordEditorDetails = new WordEditorDetails();
                wordEditorDetails.setDetailOptions(wordDocSplitTemp.getDetailOptions());
                wordEditorDetails.setDetailContent(wordDocSplitTemp.getDetailContent());
                wordEditorDetails.setDocId(Long.parseLong(wordDocSplitTemp.getParentDocId()));
                wordEditorDetailsVo.setWordEditorDetail(wordEditorDetails);
                wordEditorDetailsVo.setDetailsId(wordDocSplitTemp.getId());
                return ApiResponse.success(wordEditorDetailsVo);
            }
        }
        return ApiResponse.success(wordEditorDetailsVo);
    }

    /**
     * Selects the ids of all children of parentDocId, deletes them by id list and returns the
     * deleted row count. When there are no children it returns 0 without issuing a delete, so
     * deleteBatchIds is never handed an empty list.
     */
    private int deleteByParentDocId(String parentDocId) {
        int rows = 0;
        // 查询当前父级文档ID下已存在的子文档实体
        LambdaQueryWrapper<WordDocSplitTemp> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(WordDocSplitTemp::getParentDocId, parentDocId);
        List<Long> ids = wordDocSplitTempMapper.selectList(queryWrapper)
                .stream().map(WordDocSplitTemp::getId)
                .collect(Collectors.toList());
        if (HussarUtils.isNotEmpty(ids)) {
            // 批量删除
            rows = wordDocSplitTempMapper.deleteBatchIds(ids);
        }
        return rows;
    }

}
