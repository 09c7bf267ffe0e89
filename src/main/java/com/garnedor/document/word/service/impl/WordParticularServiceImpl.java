/*
 * Converts between uploaded .docx files and editor JSON through format factories keyed by the DOCX
 * type. Import parses a multipart file into a string map. Export builds a document from a config
 * map and writes it to the caller's stream.
 */
package com.garnedor.document.word.service.impl;

import com.garnedor.document.editor.core.word.constant.WordConstant;
import com.garnedor.document.editor.core.word.factory.WordExporterFactory;
import com.garnedor.document.editor.core.word.factory.WordJsonParseFactory;
import com.garnedor.document.word.service.WordParticularService;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.hussar.support.datasource.annotations.HussarTokenDs;

import java.io.OutputStream;
import java.util.Map;

import org.apache.poi.util.IOUtils;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

@Service("com.garnedor.document.word.service.impl.WordParticularServiceImpl")
@HussarTokenDs
public class WordParticularServiceImpl implements WordParticularService {
    @Override
    public Map<String, String> wordParticularImport(MultipartFile file) {
        // POI caps byte array allocations, and this static override raises the cap to 300000000
        // bytes so that large documents can be parsed.
        IOUtils.setByteArrayMaxOverride(300000000);
        return WordJsonParseFactory.get(WordConstant.DOCX_TYPE).parse(file);
    }

    @Override
    public void exportFile(Map<String, String> configDetails, OutputStream outputStream) {
        // A null or empty map writes nothing, and a missing key reaches the exporter as null.
        if (HussarUtils.isNotEmpty(configDetails)) {
            String jsonConfig = configDetails.get("detailContent");
            String detailOptions = configDetails.get("detailOptions");
            WordExporterFactory.get(WordConstant.DOCX_TYPE).output(jsonConfig, detailOptions, outputStream);
        }
    }

    public void saveWordParticular(String detailContent, String detailOptions) {
    }
}
