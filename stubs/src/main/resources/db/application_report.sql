-- The host platform's Excel report application stand-in (application.report, application.reportsnapshot):
-- report templates, and their snapshots (the reports generated from them). DESIGN_INFORMATION is
-- the web editor's workbook JSON; DATASET the JSON array of the data sets a template binds.
CREATE TABLE IF NOT EXISTS SYS_REPORT (
    REPORT_ID BIGINT NOT NULL PRIMARY KEY,
    REPORT_NAME VARCHAR(255),
    REPORT_GROUP_ID BIGINT,
    DESIGN_INFORMATION CLOB,
    DATASET CLOB,
    SEQ INT
);

CREATE TABLE IF NOT EXISTS SYS_REPORT_SNAPSHOT (
    SNAPSHOT_ID BIGINT NOT NULL PRIMARY KEY,
    REPORT_ID BIGINT,
    SNAPSHOT_NAME VARCHAR(255),
    DESIGN_INFORMATION CLOB,
    DESCRIPTION VARCHAR(1000),
    SEQ INT,
    CREATOR BIGINT,
    CREATE_TIME TIMESTAMP
);
