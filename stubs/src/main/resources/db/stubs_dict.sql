-- Platform stand-in: the dictionary (platform.stub.LocalDictionary), one row a value of a dictionary type
CREATE TABLE IF NOT EXISTS SYS_DIC_SINGLE (
    ID BIGINT NOT NULL PRIMARY KEY,
    DIC_TYPE VARCHAR(100) NOT NULL,
    DIC_VALUE VARCHAR(1000),
    DIC_LABEL VARCHAR(255),
    SORT INT DEFAULT 0
);
