-- Data sets of the host platform's data-set engine stand-in (platform.stub.LocalDataSetEngine):
-- a data set (or a data stream) is its id and the SQL query, run on this program's database,
-- that gives its rows. FUNCTION_TYPE is what the metric integration answers for it; DATA is its
-- structure description (JSON, "operations"[].returnValue), as the documents' data sets carry it.
CREATE TABLE IF NOT EXISTS HUSSAR_DATA_SET (
    ID BIGINT NOT NULL PRIMARY KEY,
    DATA_SET_NAME VARCHAR(255),
    FUNCTION_TYPE VARCHAR(64) DEFAULT 'CUSTOM_SQL',
    DATA_SET_SQL CLOB NOT NULL,
    DATA CLOB
);
