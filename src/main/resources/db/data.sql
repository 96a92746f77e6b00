-- Stand-in for the data of the host's other modules, loaded into a new database. Invoices start empty.
INSERT INTO users VALUES (1, 'demo', 'Demo', 'User', 2), (2, 'jsmith', 'Jane', 'Smith', 2);

INSERT INTO company VALUES (1, 'Northline Office Supply Ltd.', '120 King Street West', 'Suite 400', 'Toronto', 'ON',
  'CA', 'M5H 1A1', '416-555-0100', 'MAIN');

INSERT INTO categories (user_code, name, icon) VALUES (1, 'Business', 1), (1, 'Personal', 2), (1, 'Urgent', 3);

INSERT INTO contacts VALUES
  (1, 1, 'John', 'Carter', 'Harbour Traders Inc.', 'C-1001', 'john.carter@harbourtraders.example', '4165550142', 0),
  (2, 1, 'Maria', 'Lopez', 'Lakeside Design LLC', 'C-1002', 'maria@lakesidedesign.example', '7165550187', 0);
INSERT INTO contact_addresses VALUES
  (1, 'B', '250 Bay Street', 'Floor 12', 'Toronto', 'ON', 'CA', 'M5J 2N8', 'accounts@harbourtraders.example',
   'john.carter@harbourtraders.example', '4165550142'),
  (1, 'S', '75 Industrial Road', 'Unit 3', 'Mississauga', 'ON', 'CA', 'L5T 1A1', 'receiving@harbourtraders.example',
   NULL, '9055550110'),
  (2, 'B', '18 Main Street', NULL, 'Buffalo', 'NY', 'US', '14202', 'maria@lakesidedesign.example', NULL, '7165550187'),
  (2, 'S', '400 Delaware Avenue', 'Suite 2', 'Buffalo', 'NY', 'US', '14202', NULL, NULL, '7165550190');

-- Product 4 is a group of 2 of product 1; products 4 and 5 are non-stock (type 2).
INSERT INTO products VALUES
  (1, 1, 'PAP-500', 'Copy paper, ream of 500 sheets', 1, 0, 0),
  (2, 1, 'PEN-BLU12', 'Ballpoint pens, blue, box of 12', 1, 0, 0),
  (3, 1, 'TNR-85A', 'Toner cartridge 85A', 1, 0, 0),
  (4, 1, 'KIT-PAP2', 'Paper bundle, 2 reams', 1, 2, 0),
  (5, 1, 'SRV-SETUP', 'Printer setup service', 2, 2, 0);
INSERT INTO product_group_mappings (parent_code, quantity, child_code) VALUES (4, 2, 1);
INSERT INTO product_stock (product_code, available) VALUES (1, 120), (2, 45), (3, 3);

INSERT INTO price_tiers (product_code, currency, up_to_quantity, price) VALUES
  (1, 'CA', 9, 8.99), (1, 'CA', 49, 8.49), (1, 'CA', 0, 7.99),
  (1, 'US', 9, 6.99), (1, 'US', 49, 6.49), (1, 'US', 0, 5.99),
  (2, 'CA', 0, 12.50), (2, 'US', 0, 9.50),
  (3, 'CA', 4, 89.00), (3, 'CA', 0, 84.00), (3, 'US', 4, 69.00), (3, 'US', 0, 65.00),
  (4, 'CA', 0, 17.50), (4, 'US', 0, 13.50),
  (5, 'CA', 0, 75.00), (5, 'US', 0, 60.00);

INSERT INTO tax_types (name, tax_code, rate, region, sub_region, description) VALUES
  ('HST', 1, 13, 'CA', 'ON', 'Ontario HST'),
  ('GST+QST', 2, 14.975, 'CA', 'QC', 'Quebec GST and QST'),
  ('GST+PST', 3, 12, 'CA', 'BC', 'British Columbia GST and PST'),
  ('GST', 4, 5, 'CA', 'AB', 'Alberta GST'),
  ('GST+PST', 5, 12, 'CA', 'MB', 'Manitoba GST and PST'),
  ('GST+PST', 6, 11, 'CA', 'SK', 'Saskatchewan GST and PST'),
  ('HST', 7, 14, 'CA', 'NS', 'Nova Scotia HST'),
  ('HST', 8, 15, 'CA', 'NB', 'New Brunswick HST'),
  ('HST', 9, 15, 'CA', 'NL', 'Newfoundland and Labrador HST'),
  ('HST', 10, 15, 'CA', 'PE', 'Prince Edward Island HST'),
  ('GST', 11, 5, 'CA', 'YT', 'Yukon GST'),
  ('GST', 12, 5, 'CA', 'NT', 'Northwest Territories GST'),
  ('GST', 13, 5, 'CA', 'NU', 'Nunavut GST');
