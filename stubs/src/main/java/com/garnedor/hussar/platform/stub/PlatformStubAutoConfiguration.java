/*
 * Part of the host platform stand-in (com.garnedor.hussar): registers the stand-ins that the host
 * platform supplied as beans (local user, user directory, file storage, entity column filling,
 * application context holder, in-memory MongoDB, and the Excel report application's report and
 * snapshot services, data sets, generation, .xlsx export/import and report transfer).
 */
package com.garnedor.hussar.platform.stub;

import com.baomidou.mybatisplus.core.handlers.MetaObjectHandler;
import com.baomidou.mybatisplus.extension.plugins.MybatisPlusInterceptor;
import com.baomidou.mybatisplus.extension.plugins.inner.PaginationInnerInterceptor;
import com.garnedor.hussar.application.report.dao.SysReportMapper;
import com.garnedor.hussar.application.report.service.ISysReportService;
import com.garnedor.hussar.application.report.service.impl.SysReportServiceImpl;
import com.garnedor.hussar.application.reportsnapshot.service.ISysReportSnapShotService;
import com.garnedor.hussar.application.reportsnapshot.service.impl.SysReportSnapShotServiceImpl;
import com.garnedor.hussar.dataset.service.IDataSetEngineService;
import com.garnedor.hussar.support.oss.api.service.OssService;
import com.garnedor.hussar.support.transdict.service.support.SpringContextUtil;
import org.mybatis.spring.annotation.MapperScan;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.AutoConfigureBefore;
import org.springframework.boot.autoconfigure.mongo.MongoAutoConfiguration;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import javax.sql.DataSource;

@Configuration
@AutoConfigureBefore(MongoAutoConfiguration.class)
@EnableConfigurationProperties(LocalUserProperties.class)
@MapperScan({"com.garnedor.hussar.application.report.dao", "com.garnedor.hussar.application.reportsnapshot.dao"})
public class PlatformStubAutoConfiguration implements DisposableBean {

    public PlatformStubAutoConfiguration(@Value("${spring.data.mongodb.uri}") String mongoUri) {
        InMemoryMongoServer.start(mongoUri);
    }

    @Bean
    public LocalUserDirectory localUserDirectory(LocalUserProperties localUser) {
        return new LocalUserDirectory(localUser);
    }

    @Bean
    public LocalFileStorage localFileStorage(@Value("${hussar.oss.path:./data/files}") String path) {
        return new LocalFileStorage(path);
    }

    @Bean
    public MetaObjectHandler auditFieldFiller() {
        return new AuditFieldFiller();
    }

    @Bean
    public static SpringContextUtil springContextUtil() {
        return new SpringContextUtil();
    }

    /** The data-set engine, store and metric integration, on the program's own database. */
    @Bean
    public LocalDataSetEngine localDataSetEngine(DataSource dataSource) {
        return new LocalDataSetEngine(dataSource);
    }

    /** The platform's MyBatis-Plus paging: a Page argument limits the rows and receives the total. */
    @Bean
    public MybatisPlusInterceptor mybatisPlusInterceptor() {
        MybatisPlusInterceptor interceptor = new MybatisPlusInterceptor();
        interceptor.addInnerInterceptor(new PaginationInnerInterceptor());
        return interceptor;
    }

    /** The dictionary, on the program's own database (SYS_DIC_SINGLE). */
    @Bean
    public LocalDictionary localDictionary(DataSource dataSource) {
        return new LocalDictionary(dataSource);
    }

    @Bean
    public HeadlessRendererStandIn headlessRendererStandIn() {
        return new HeadlessRendererStandIn();
    }

    /** The Excel report application's reports (SYS_REPORT). */
    @Bean("com.garnedor.hussar.application.report.service.impl.SysReportServiceImpl")
    public SysReportServiceImpl sysReportServiceStandIn() {
        return new SysReportServiceImpl();
    }

    /** The Excel report application's report snapshots (SYS_REPORT_SNAPSHOT). */
    @Bean("com.garnedor.hussar.application.reportsnapshot.service.impl.SysReportSnapShotServiceImpl")
    public SysReportSnapShotServiceImpl sysReportSnapShotServiceStandIn() {
        return new SysReportSnapShotServiceImpl();
    }

    /** The Excel report application's data sets (on the data-set engine) and generation. */
    @Bean
    public LocalReportEngine localReportEngine(IDataSetEngineService dataSetEngine) {
        return new LocalReportEngine(dataSetEngine);
    }

    /** The Excel report application's .xlsx export and import. */
    @Bean
    public LocalExcelFiles localExcelFiles(ISysReportService sysReportService, ISysReportSnapShotService sysReportSnapShotService,
                                           OssService ossService) {
        return new LocalExcelFiles(sysReportService, sysReportSnapShotService, ossService);
    }

    /** The Excel report application's report export and import for migration packages. */
    @Bean
    public LocalReportTransfer localReportTransfer(SysReportMapper sysReportMapper) {
        return new LocalReportTransfer(sysReportMapper);
    }

    @Override
    public void destroy() {
        InMemoryMongoServer.stop();
    }
}
