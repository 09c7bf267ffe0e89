-- The host platform's file records that the report tools' custom mappers read
-- (SysFileCustomMapper): a stored file's record, and the file of each user's signature image.
CREATE TABLE IF NOT EXISTS SYS_FILE_INFO (
    FILE_ID BIGINT NOT NULL PRIMARY KEY,
    FILE_NAME VARCHAR(255),
    FILE_PATH VARCHAR(1000),
    FILE_TYPE VARCHAR(64),
    FILE_SIZE BIGINT
);

CREATE TABLE IF NOT EXISTS SYS_USER_SIGN_IMG (
    USER_ID BIGINT NOT NULL PRIMARY KEY,
    SIGN_IMG_FILE_ID BIGINT
);
