-- Stand-in for the database server's tables (client.services.GlobalPool runs this on every start).

-- The host's other modules
CREATE TABLE IF NOT EXISTS users (code INT PRIMARY KEY, screen_name VARCHAR, first_name VARCHAR, last_name VARCHAR,
  access_type INT);
CREATE TABLE IF NOT EXISTS company (code INT PRIMARY KEY, name VARCHAR, address1 VARCHAR, address2 VARCHAR,
  city VARCHAR, province VARCHAR, country VARCHAR, postal_code VARCHAR, phone VARCHAR, site_code VARCHAR);
CREATE TABLE IF NOT EXISTS categories (code INT AUTO_INCREMENT PRIMARY KEY, user_code INT, name VARCHAR, icon INT);
CREATE TABLE IF NOT EXISTS contacts (code INT PRIMARY KEY, user_code INT, first_name VARCHAR, last_name VARCHAR,
  company_name VARCHAR, customer_number VARCHAR, email VARCHAR, phone VARCHAR, phone_format INT);
-- kind: 'B' billing, 'S' shipping, 'O' other
CREATE TABLE IF NOT EXISTS contact_addresses (contact_code INT, kind CHAR(1), address1 VARCHAR, address2 VARCHAR,
  city VARCHAR, province VARCHAR, country VARCHAR, postal_code VARCHAR, email VARCHAR, secondary_email VARCHAR,
  phone VARCHAR);

-- Products (product_type bit 2: non-stock; status 0: active)
CREATE TABLE IF NOT EXISTS products (code INT PRIMARY KEY, company_code INT NOT NULL, item_no VARCHAR NOT NULL,
  description VARCHAR, category_code INT DEFAULT 0 NOT NULL, product_type SMALLINT DEFAULT 0 NOT NULL,
  status SMALLINT DEFAULT 0 NOT NULL);
-- A tier's price holds up to up_to_quantity units; 0 = any quantity above the other tiers.
CREATE TABLE IF NOT EXISTS price_tiers (code INT AUTO_INCREMENT PRIMARY KEY, product_code INT NOT NULL,
  currency VARCHAR(2) NOT NULL, tier_type SMALLINT DEFAULT 0 NOT NULL, up_to_quantity INT DEFAULT 0 NOT NULL,
  price DECIMAL(15,2) DEFAULT 0 NOT NULL);
-- A group product (parent) holds quantity units of child.
CREATE TABLE IF NOT EXISTS product_group_mappings (code INT AUTO_INCREMENT PRIMARY KEY, parent_code INT NOT NULL,
  quantity INT NOT NULL, child_code INT NOT NULL);
CREATE TABLE IF NOT EXISTS product_stock (product_code INT PRIMARY KEY, available INT DEFAULT 0 NOT NULL,
  last_updated TIMESTAMP DEFAULT CURRENT_TIMESTAMP NOT NULL);
-- rate in whole percent; region is the country code, sub_region the province code
CREATE TABLE IF NOT EXISTS tax_types (code INT AUTO_INCREMENT PRIMARY KEY, name VARCHAR NOT NULL,
  tax_code SMALLINT NOT NULL, rate DECIMAL(7,3) NOT NULL, region VARCHAR NOT NULL, sub_region VARCHAR NOT NULL,
  description VARCHAR);

-- Invoices: the module's fields, then its own LastModifiedUserCode and timestamps, and the deleted mark.
CREATE TABLE IF NOT EXISTS invoices (Code INT AUTO_INCREMENT PRIMARY KEY, UserCode INT NOT NULL,
  TableRef SMALLINT DEFAULT 0 NOT NULL, TableRefCode INT DEFAULT 0 NOT NULL, Description VARCHAR,
  InvoiceNumber VARCHAR, InvoiceDate TIMESTAMP, Currency VARCHAR(2),
  SubTotal DECIMAL(15,2) DEFAULT 0 NOT NULL, ShippingAmount DECIMAL(15,2) DEFAULT 0 NOT NULL,
  TaxPercentage DECIMAL(9,6) DEFAULT 0 NOT NULL, TaxAmount DECIMAL(15,2) DEFAULT 0 NOT NULL,
  CreditAmount DECIMAL(15,2) DEFAULT 0 NOT NULL, Total DECIMAL(15,2) DEFAULT 0 NOT NULL,
  PurchaseOrderReference VARCHAR, TermCode INT DEFAULT 0 NOT NULL, ShippingMethodCode INT DEFAULT 0 NOT NULL,
  TrackingNumber VARCHAR, ShippingDate TIMESTAMP, Notes VARCHAR, Status SMALLINT DEFAULT 0 NOT NULL,
  PaymentStatus SMALLINT DEFAULT 0 NOT NULL, CustomFieldValues VARCHAR, BitFlags SMALLINT DEFAULT 0 NOT NULL,
  AccessType SMALLINT DEFAULT 0 NOT NULL, InvoiceColor SMALLINT DEFAULT 0 NOT NULL, CategoryLinks VARCHAR,
  ContactLinks VARCHAR, ContactLinkCodes VARCHAR, CreatedUserCode INT DEFAULT 0 NOT NULL,
  LastModifiedUserCode INT DEFAULT 0 NOT NULL, Deleted BOOLEAN DEFAULT FALSE NOT NULL,
  CreatedDate TIMESTAMP DEFAULT CURRENT_TIMESTAMP NOT NULL,
  LastModifiedDate TIMESTAMP DEFAULT CURRENT_TIMESTAMP NOT NULL, localLastModifiedDate TIMESTAMP);
CREATE TABLE IF NOT EXISTS invoice_items (Code INT AUTO_INCREMENT PRIMARY KEY, UserCode INT NOT NULL,
  InvoiceCode INT NOT NULL, ProductCode INT DEFAULT 0 NOT NULL, Description VARCHAR, Quantity REAL DEFAULT 0 NOT NULL,
  Currency VARCHAR(2), Price DECIMAL(15,2) DEFAULT 0 NOT NULL, LotNumber VARCHAR, Status SMALLINT DEFAULT 0 NOT NULL,
  BitFlags SMALLINT DEFAULT 0 NOT NULL, IndexOffset INT DEFAULT 0 NOT NULL, CreatedUserCode INT DEFAULT 0 NOT NULL,
  LastModifiedUserCode INT DEFAULT 0 NOT NULL, CreatedDate TIMESTAMP DEFAULT CURRENT_TIMESTAMP NOT NULL,
  LastModifiedDate TIMESTAMP DEFAULT CURRENT_TIMESTAMP NOT NULL, localLastModifiedDate TIMESTAMP);
CREATE INDEX IF NOT EXISTS invoice_items_invoice ON invoice_items (InvoiceCode);

-- Links from an item (module_type, item_code, item_user_code) to another module's item
CREATE TABLE IF NOT EXISTS links (link_id INT AUTO_INCREMENT PRIMARY KEY, link_flags SMALLINT DEFAULT 0 NOT NULL,
  module_type INT NOT NULL, item_code INT NOT NULL, item_user_code INT NOT NULL, linked_type SMALLINT NOT NULL,
  linked_code INT NOT NULL, link_group INT DEFAULT 0 NOT NULL, link_index INT DEFAULT 0 NOT NULL);
-- Stored files; owner_type 45 with owner_ref the company code is the company logo
CREATE TABLE IF NOT EXISTS attachments (code INT AUTO_INCREMENT PRIMARY KEY, owner_type INT NOT NULL,
  owner_ref VARCHAR NOT NULL, kind SMALLINT DEFAULT 0 NOT NULL, file_name VARCHAR, data BLOB);
-- Each user's list of users whose folders a module shows
CREATE TABLE IF NOT EXISTS active_module_users (module_type INT, user_code INT, user_codes VARCHAR,
  updated TIMESTAMP, PRIMARY KEY (module_type, user_code));
